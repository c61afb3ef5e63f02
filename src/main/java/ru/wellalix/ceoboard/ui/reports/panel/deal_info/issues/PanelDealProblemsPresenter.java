/*
 * Loads a panel deal and passes only its issue list to the problems view. Each load is added to a
 * CompositeDisposable that freeResources disposes, and load errors are only printed.
 */
package ru.wellalix.ceoboard.ui.reports.panel.deal_info.issues;

import io.reactivex.disposables.CompositeDisposable;

import ru.wellalix.ceoboard.MyApp;
import ru.wellalix.ceoboard.ui.abstracts.BasePresenter;

public class PanelDealProblemsPresenter extends BasePresenter<PanelDealProblemsView> {
    CompositeDisposable subscription = new CompositeDisposable();

    public void requestData(String dealId){
        // setView must have been called first, because the issues go straight to mView.setUpViews;
        // the list passed on may be null.
        subscription.add(MyApp.getApp().getDataManager().getPanelDeal(dealId)
                .subscribe(panelDeal -> mView.setUpViews(panelDeal.getIssues()),
                        Throwable::printStackTrace));
    }

    @Override
    public void freeResources() {
        super.freeResources();
        if (subscription != null) { subscription.dispose(); }
    }
}
