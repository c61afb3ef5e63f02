/*
 * Callbacks the details presenter drives: setUpViews receives a loaded deal to display, and
 * openPeople receives a person id to navigate to.
 */
package ru.wellalix.ceoboard.ui.reports.panel.deal_info.details;

import ru.wellalix.ceoboard.models.entity.panel.PanelDeal;
import ru.wellalix.ceoboard.ui.abstracts.BasePresenter;

public interface PanelDealDetailsView extends BasePresenter.BaseView {
    void setUpViews(PanelDeal panelDeal);

    void openPeople(String id);
}
