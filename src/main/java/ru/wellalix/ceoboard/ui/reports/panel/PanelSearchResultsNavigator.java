/*
 * Implemented by the panel fragment to open a list of the deal ids found by search.
 */
package ru.wellalix.ceoboard.ui.reports.panel;

import java.util.List;

public interface PanelSearchResultsNavigator {
    void navigateSearchResults(List<String> deals);
}
