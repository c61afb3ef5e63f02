/*
 * Deal list presenter that keeps only deals whose overall result code is 1, which ResUtil.initRes
 * draws as panel_result_total_bad.
 */
package ru.wellalix.ceoboard.ui.reports.panel.deal_list;

import ru.wellalix.ceoboard.models.entity.panel.PanelDeal;

public class PanelUnproductivityPresenter extends PanelDealListPresenter {

    public PanelUnproductivityPresenter(String repId) {
        super(repId);
    }

    @Override
    protected boolean filterDeals(PanelDeal inputDeal) {
        return inputDeal.getRes() == 1;
    }

}
