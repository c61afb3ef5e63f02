package ru.wellalix.ceoboard.ui.reports.panel.deal_list.search;

/**
 * Interface for filtering data
 */

public interface SearchStringHandler {
    /**
     * Called with the query text so that implementors can filter their data.
     */
    void performFiltering(String query);
}
