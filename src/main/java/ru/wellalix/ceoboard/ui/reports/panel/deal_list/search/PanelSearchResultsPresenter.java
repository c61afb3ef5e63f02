/*
 * Loads every panel deal for repId and shows only those whose id is in the list given at
 * construction, in the order the data manager returns them. The full unfiltered list is stored in
 * the inherited deals field before filtering. Errors are printed to the stack trace.
 */
package ru.wellalix.ceoboard.ui.reports.panel.deal_list.search;

import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.List;

import ru.wellalix.ceoboard.MyApp;
import ru.wellalix.ceoboard.models.entity.panel.PanelDeal;
import ru.wellalix.ceoboard.ui.reports.panel.deal_list.PanelDealListPresenter;
import ru.wellalix.ceoboard.ui.reports.panel.deal_list.PanelDealListView;

/**
 * Shows the deals whose ids were found by search
 */
public class PanelSearchResultsPresenter extends PanelDealListPresenter {

    CompositeDisposable subscription = new CompositeDisposable();
    private List<String> dealIds;

    public PanelSearchResultsPresenter(String repId, List<String> ids) {
        super(repId);
        this.dealIds = ids;
    }

    @Override
    public void requestData() {
        subscription.add(MyApp.getApp().getDataManager()
                .getPanelDealsByRepId(repId)
                .doOnNext(panelDeals -> {
                    this.deals = panelDeals;
                })
                .map((deals) -> {
                    List<PanelDeal> list = new ArrayList<>();
                    for (PanelDeal deal: deals) {
                        if (dealIds.contains(deal.getId())) {
                            list.add(deal);
                        }
                    }
                    return list;
                })
                .subscribe((deals -> {
                    mView.showDeals(deals);
                }), Throwable::printStackTrace));
    }

    @Override
    public void freeResources() {
        // The parent disposes only its own composite; this one holds the search requests.
        super.freeResources();
        subscription.dispose();
    }
}
