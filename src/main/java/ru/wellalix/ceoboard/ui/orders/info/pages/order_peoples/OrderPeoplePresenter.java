/*
 * Loads an order and then its people list for the people tab, and turns user actions into view
 * calls. getData first fetches the order; a synchronized order makes the view show the action row,
 * and then the subclass's getDataSource supplies the list. That list is cached for duplicate
 * checks and handed to the view. Selecting people opens a selection screen tagged with a fresh
 * random token, which subclasses compare through isMessageForMe.
 */
package ru.wellalix.ceoboard.ui.orders.info.pages.order_peoples;

import android.text.TextUtils;

import io.reactivex.Observable;

import java.util.List;
import java.util.UUID;

import ru.wellalix.ceoboard.MyApp;
import ru.wellalix.ceoboard.models.entity.enums.OrderStatus;
import ru.wellalix.ceoboard.models.entity.orders.Order;
import ru.wellalix.ceoboard.models.entity.orders.people.OrderPeople;
import ru.wellalix.ceoboard.models.utils.Utils;
import ru.wellalix.ceoboard.ui.abstracts.BasePresenter;

/**
 * Абстрактный класс-посредник, предоставляющий методы для получения данных с сервера
 * и получения действий пользователя на UI, реализующем представление для вкладки
 * "Участники/ответственные" в окне информации о поручении
 */

public abstract class OrderPeoplePresenter extends BasePresenter<OrderPeoplesView> {

    protected String orderId;
    /**
     * Replaced with a new random UUID each time the selection screen is opened.
     */
    protected String communicationToken;
    private List<OrderPeople> mPeoples;
    private Order mOrder;

    /**
     * Subclasses choose which people list to load; it is subscribed only after the order itself
     * has loaded.
     */
    protected abstract Observable<List<OrderPeople>> getDataSource(String orderId);

    public void getData(String orderId) {
        this.orderId = orderId;
        // asked again on each resume: the earlier request ends here, as freeResources() ends only the last
        if (subscription != null) subscription.dispose();
        subscription =
                MyApp.getApp().getDataManager()
                        .getOrderById(orderId)
                        .flatMap(order -> {
                            mOrder = order;
                            if (order.isSyncronized()) {
                                mView.displayAction();
                            }
                            return getDataSource(orderId);
                        })
                        .subscribe(this::handleOrderPeople, this::handleError);
    }

    /**
     * A linear scan of the last loaded list, which returns false before any list has arrived;
     * TextUtils.equals compares the ids even when either is null.
     */
    protected boolean isPeopleWithIdAlreadySelected(String peopleId) {
        if (mPeoples != null) {
            for (OrderPeople p : mPeoples) {
                if (TextUtils.equals(p.getPersonId(), peopleId)) return true;
            }
        }
        return false;
    }

    protected void handleOrderPeople(List<OrderPeople> orderPeopleList) {
        // The list is stored before the view check, so duplicate checks still see it when no view
        // is attached.
        mPeoples = orderPeopleList;
        if (mView != null) {
            mView.setLoading(false);
            mView.showPeoples(orderPeopleList);
        }
    }

    public void handleError(Throwable error) {
        mView.showError(Utils.getErrorMessageThrowable(error));
        mView.setLoading(false);
    }

    public void orderPeopleClicked(OrderPeople data) {
        mView.showOrderPeople(data);
    }

    /**
     * mOrder is set only inside getData's flatMap, so the order must have loaded first; an
     * unsynchronized order opens nothing.
     */
    public void selectPeopleClicked() {
        if (mOrder.getStatus() != OrderStatus.UNSYNCRONIZED) {
            communicationToken = UUID.randomUUID().toString();
            mView.showPeopleSelectingDialog(communicationToken);
        }
    }

    protected boolean isMessageForMe(String communicationToken) {
        return TextUtils.equals(this.communicationToken, communicationToken);
    }

}
