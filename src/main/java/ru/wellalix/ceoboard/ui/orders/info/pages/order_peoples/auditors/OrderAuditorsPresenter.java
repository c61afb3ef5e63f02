/*
 * Lists an order's auditors and adds newly picked people as auditors. It registers with the app
 * bus in the constructor and unregisters in freeResources. A people-selected event whose token
 * matches is checked for duplicates, sent to the server, and followed by a reload of the order
 * through getData.
 */
package ru.wellalix.ceoboard.ui.orders.info.pages.order_peoples.auditors;

import com.squareup.otto.Subscribe;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.List;

import ru.wellalix.ceoboard.MyApp;
import ru.wellalix.ceoboard.R;
import ru.wellalix.ceoboard.models.entity.orders.people.OrderAuditor;
import ru.wellalix.ceoboard.models.entity.orders.people.OrderPeople;
import ru.wellalix.ceoboard.models.events.EventOrderPeoplesSelected;
import ru.wellalix.ceoboard.ui.orders.info.pages.order_peoples.OrderPeoplePresenter;

public class OrderAuditorsPresenter extends OrderPeoplePresenter {

    private final CompositeDisposable mAddAuditorsDisposables = new CompositeDisposable();

    public OrderAuditorsPresenter() {
        MyApp.getApp().getDataManager().getBus().register(this);
    }

    /**
     * The auditors are copied into a List of the OrderPeople supertype, because a list of auditors
     * cannot be returned as that type directly.
     */
    @Override
    protected Observable<List<OrderPeople>> getDataSource(String orderId) {
        return MyApp.getApp().getDataManager().getOrderById(orderId)
                .map(order -> {
                    List<OrderPeople> peoples = new ArrayList<OrderPeople>();
                    for (OrderAuditor auditor : order.getAuditors()) {
                        peoples.add(auditor);
                    }
                    return peoples;
                });
    }

    /**
     * Events carrying another screen's token are ignored; a single already-listed id rejects the
     * whole selection before loading starts.
     */
    @Subscribe
    public void handleOrderPeoplesUpdatedEvent(EventOrderPeoplesSelected orderPeoplesUpdated) {
        if (isMessageForMe(orderPeoplesUpdated.getCommunicationToken())) {
            for (String people : orderPeoplesUpdated.getPeoples()) {
                if (isPeopleWithIdAlreadySelected(people)) {
                    mView.showError(MyApp.getApp().getString(R.string.order_auditors_error_message));
                    return;
                }
            }
            // The ids are copied into a fresh list; a success calls getData to refetch the order,
            // and failures go to the inherited handleError.
            mView.setLoading(true);
            mAddAuditorsDisposables.add(MyApp.getApp().getDataManager().addAuditorsToOrder(orderId, new ArrayList<>(orderPeoplesUpdated.getPeoples()))
                    .subscribe(result -> getData(orderId), this::handleError));
        }
    }

    /**
     * Pending add requests are disposed so they cannot reach a released view, then the bus
     * registration from the constructor is undone.
     */
    @Override
    public void freeResources() {
        super.freeResources();
        mAddAuditorsDisposables.dispose();
        MyApp.getApp().getDataManager().getBus().unregister(this);
    }
}
