/*
 * Callbacks PanelDealInfoPresenter uses to show a loaded deal and to set the linked-reports button
 * state.
 */
package ru.wellalix.ceoboard.ui.reports.panel.deal_info;

import ru.wellalix.ceoboard.models.entity.panel.PanelDeal;
import ru.wellalix.ceoboard.ui.abstracts.BasePresenter;

public interface PanelDealInfoView extends BasePresenter.BaseView{
    void showDealInfo(PanelDeal deal);

    void setLinkButtonEnabled(boolean isEnabled);
}
