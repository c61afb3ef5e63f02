/*
 * Keeps one lazily created map from id to sort value for the whole process, and getSortData hands
 * out that live map.
 */
package ru.wellalix.ceoboard.models.data.repositories;

import java.util.HashMap;
import java.util.Map;

public class KpiSectionTableSortRepository {
    private Map<String, Integer> sortData;
    private static KpiSectionTableSortRepository ourInstance;


    public static KpiSectionTableSortRepository getInstance() {
        if (ourInstance == null)
            ourInstance = new KpiSectionTableSortRepository();
        return ourInstance;
    }


    private KpiSectionTableSortRepository() {
        sortData = new HashMap<>();
    }

    public Map<String, Integer> getSortData() {
        return sortData;
    }

    /**
     * Putting an id that already exists replaces its previous sort value.
     */
    public void updateSortData(String id, Integer sort) {
        sortData.put(id, sort);
    }
}
