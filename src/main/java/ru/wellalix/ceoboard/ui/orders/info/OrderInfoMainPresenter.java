/*
 * Loads one order and keeps the order screen in step with it. The constructor subscribes to order
 * events, closing the view when an update for this order id arrives, and requests the order.
 * handleOrder caches the order and setView pushes any cached one, so the view gets filled
 * whichever of the two comes first. freeResources disposes the subscriptions held in
 * compositeDisposable.
 */
package ru.wellalix.ceoboard.ui.orders.info;

import android.text.TextUtils;

import io.reactivex.disposables.CompositeDisposable;

import java.util.Arrays;
import java.util.HashSet;

import ru.wellalix.ceoboard.MyApp;
import ru.wellalix.ceoboard.models.entity.orders.Order;
import ru.wellalix.ceoboard.models.entity.orders.OrderState;
import ru.wellalix.ceoboard.models.events.EventOrderUpdated;
import ru.wellalix.ceoboard.ui.abstracts.BasePresenter;
import ru.wellalix.ceoboard.ui.orders.info.misc.FabController;

import timber.log.Timber;

/**
 * Основной презентер заказа
 */
public class OrderInfoMainPresenter extends BasePresenter<OrderInfoView> {

    private CompositeDisposable compositeDisposable = new CompositeDisposable();
    private final String orderId;
    /**
     * Last order received; null until the first load completes, which keeps updateView from doing
     * anything.
     */
    private Order mOrder;

    public OrderInfoMainPresenter(String orderId) {
        this.orderId = orderId;
        MyApp.getApp().getDataManager().registerSubscription(compositeDisposable, (data) -> {
            if (data instanceof EventOrderUpdated) {
                EventOrderUpdated event = ((EventOrderUpdated) data);
                if (TextUtils.equals(event.getOrderId(), this.orderId)) {
                    mView.close();
                }
            }
        });
        // Load errors are only logged; no view method is called for them.
        compositeDisposable.add(MyApp.getApp().getDataManager()
                .getOrderById(orderId)
                .subscribe(this::handleOrder, (error) -> {
                    Timber.e(error.getMessage());
                }));
    }

    @Override
    public void setView(OrderInfoView view) {
        super.setView(view);
        updateView();
    }

    private void handleOrder(Order order) {
        mOrder = order;
        updateView();
    }

    private void updateView() {
        if (mView != null && mOrder != null) {
            mView.displayOrder(mOrder);
            // An unsynchronized order gets an empty set, which hides the action button. An ended
            // order allows only remake, and any other order allows remake, accept and cancel.
            if (!mOrder.isSyncronized()) {
                mView.setEnabledActions(new HashSet<>());
                return;
            }
            if (mOrder.isInState(OrderState.ENDED)) {
                mView.setEnabledActions(new HashSet<>(Arrays.asList(
                        FabController.TYPE_REMAKE)));
            } else {
                mView.setEnabledActions(new HashSet<>(Arrays.asList(
                        FabController.TYPE_REMAKE, FabController.TYPE_ACCEPT, FabController.TYPE_CANCEL)));
            }
        }
    }

    @Override
    public void freeResources() {
        super.freeResources();
        if (compositeDisposable != null) {
            compositeDisposable.dispose();
        }
    }

    /**
     * Shares the id this presenter was built with, not one taken from the cached order.
     */
    public void redirectClicked() {
        mView.displayOrderSharing(orderId);
    }
}
