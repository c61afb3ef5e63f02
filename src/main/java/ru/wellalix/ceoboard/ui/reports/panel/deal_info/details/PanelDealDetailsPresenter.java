/*
 * Loads a panel deal for the details view and remembers its owner and user so later clicks can
 * open their profiles. The constructor registers the presenter's CompositeDisposable with the data
 * manager, together with a handler that reloads the stored deal id on each EventLoadPeoples event.
 * requestData stores the id and adds each deal load to that same composite. freeResources disposes
 * it.
 */
package ru.wellalix.ceoboard.ui.reports.panel.deal_info.details;

import io.reactivex.disposables.CompositeDisposable;

import ru.wellalix.ceoboard.MyApp;
import ru.wellalix.ceoboard.models.entity.People;
import ru.wellalix.ceoboard.models.events.EventLoadPeoples;
import ru.wellalix.ceoboard.ui.abstracts.BasePresenter;

public class PanelDealDetailsPresenter extends BasePresenter<PanelDealDetailsView> {
    /**
     * Last requested deal id; the event handler reuses it to reload the same deal.
     */
    private String dealId;
    private CompositeDisposable subscription = new CompositeDisposable();
    private People owner;
    private People user;

    public PanelDealDetailsPresenter(){
        MyApp.getApp().getDataManager().registerSubscription(subscription, event -> {
            if (event instanceof EventLoadPeoples) {
                requestData(dealId);
            }
        });
    }

    public void requestData(String dealId) {
        this.dealId = dealId;
        subscription.add(MyApp.getApp().getDataManager().getPanelDeal(dealId)
                .subscribe(panelDeal -> {
                    // Owner and user are cached so that onClickOwner and onClickUser can navigate
                    // without another load; each new result overwrites them.
                    owner = panelDeal.getOwner();
                    user = panelDeal.getUser();
                   // mView must already be set through setView, because the result is passed to it
                   // directly; load errors are only printed and leave the view unchanged.
                   mView.setUpViews(panelDeal);
                }, Throwable::printStackTrace));
    }

    @Override
    public void freeResources() {
        super.freeResources();
        if (subscription != null) { subscription.dispose(); }
    }

    public void onClickOwner() {
        if (owner != null) {
            mView.openPeople(owner.getId());
        }
    }

    public void onClickUser() {
        if (user != null) {
            mView.openPeople(user.getId());
        }
    }
}
