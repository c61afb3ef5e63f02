/*
 * Lists an order's assignees and adds newly picked people to them. It registers with the app bus
 * when built and unregisters in freeResources, so the two calls must stay paired. A
 * people-selected event that matches this presenter's token sends the chosen ids to the server,
 * and on success the list is reloaded through getData.
 */
package ru.wellalix.ceoboard.ui.orders.info.pages.order_peoples.assignees;

import com.squareup.otto.Subscribe;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.List;

import ru.wellalix.ceoboard.MyApp;
import ru.wellalix.ceoboard.R;
import ru.wellalix.ceoboard.models.entity.orders.people.OrderAssignee;
import ru.wellalix.ceoboard.models.entity.orders.people.OrderPeople;
import ru.wellalix.ceoboard.models.events.EventOrderPeoplesSelected;
import ru.wellalix.ceoboard.ui.orders.info.pages.order_peoples.OrderPeoplePresenter;

public class OrderAssigneesPresenter extends OrderPeoplePresenter {

    private final CompositeDisposable mAddAssigneesDisposables = new CompositeDisposable();

    public OrderAssigneesPresenter() {
        MyApp.getApp().getDataManager().getBus().register(this);
    }

    /**
     * Java generics are invariant, so each assignee is copied into a new list typed by the
     * OrderPeople supertype.
     */
    @Override
    protected Observable<List<OrderPeople>> getDataSource(String orderId) {
        return MyApp.getApp().getDataManager().getOrderById(orderId)
                .map(order -> {
                    List<OrderPeople> peoples = new ArrayList<OrderPeople>();
                    for (OrderAssignee assignee : order.getAssignees()) {
                        peoples.add(assignee);
                    }
                    return peoples;
                });
    }

    /**
     * The batch is all-or-nothing: for ids [a, b] where b is already listed, the error is shown
     * and nothing is sent, not even a.
     */
    @Subscribe
    public void handleOrderPeoplesSelectedEvent(EventOrderPeoplesSelected orderPeoplesUpdated) {
        if (isMessageForMe(orderPeoplesUpdated.getCommunicationToken())) {
            for (String people : orderPeoplesUpdated.getPeoples()) {
                if (isPeopleWithIdAlreadySelected(people)) {
                    mView.showError(MyApp.getApp().getString(R.string.order_assignees_error_message));
                    return;
                }
            }
            // The list passed to the data manager is a copy of the event's ids; a success reloads
            // the order rather than patching the list locally.
            mView.setLoading(true);
            mAddAssigneesDisposables.add(MyApp.getApp().getDataManager().addAssigneesToOrder(orderId, new ArrayList<>(orderPeoplesUpdated.getPeoples()))
                    .subscribe(result -> getData(orderId), this::handleError));
        }
    }

    /**
     * Disposing stops pending add requests from calling back, and later adds to a disposed
     * CompositeDisposable are disposed at once; Otto throws if a presenter that is not registered
     * is unregistered.
     */
    @Override
    public void freeResources() {
        super.freeResources();
        mAddAssigneesDisposables.dispose();
        MyApp.getApp().getDataManager().getBus().unregister(this);
    }
}
