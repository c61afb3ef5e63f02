/*
 * Analytics block nested in the dictionaries response, holding type and value lists. It has
 * getters only, and a list stays null when its key is absent.
 */
package ru.wellalix.ceoboard.models.retrofit_service.responces;

import java.util.List;

import ru.wellalix.ceoboard.models.entity.AnalyticsElement;
import ru.wellalix.ceoboard.models.entity.AnalyticsType;

public class Analytics {
    private List<AnalyticsType> types;
    private List<AnalyticsElement> values;

    public List<AnalyticsType> getTypes() {
        return types;
    }

    public List<AnalyticsElement> getValues() {
        return values;
    }
}
