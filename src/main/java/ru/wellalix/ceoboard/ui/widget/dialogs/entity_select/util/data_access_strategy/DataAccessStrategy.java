/*
 * Supplies, as an RxJava Observable, the list of entity view models that a selection dialog shows.
 */
package ru.wellalix.ceoboard.ui.widget.dialogs.entity_select.util.data_access_strategy;

import io.reactivex.Observable;

import java.util.List;

import ru.wellalix.ceoboard.ui.widget.dialogs.entity_select.util.EntityViewModel;

public interface DataAccessStrategy {
    Observable<List<EntityViewModel>> getEntityModels();
}
