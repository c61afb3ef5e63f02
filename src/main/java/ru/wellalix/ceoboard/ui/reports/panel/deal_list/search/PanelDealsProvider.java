package ru.wellalix.ceoboard.ui.reports.panel.deal_list.search;

import java.util.List;

import ru.wellalix.ceoboard.models.entity.panel.PanelDeal;

/**
 * Provides deals for search suggestions
 */

public interface PanelDealsProvider {

    /**
     * A null result clears the controller's deals, so search then finds nothing.
     */
    List<PanelDeal> getDeals();

}
