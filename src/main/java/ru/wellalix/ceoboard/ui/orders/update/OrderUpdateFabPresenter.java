/*
 * Turns the order actions on a floating button into confirmation dialogs for one order. Each
 * public action picks a status, and updateOrderStatus matches that status to the view method that
 * opens the dialog, passing the fixed order id and the optional person id. The presenter does not
 * change the order itself.
 */
package ru.wellalix.ceoboard.ui.orders.update;

import android.support.annotation.Nullable;

import ru.wellalix.ceoboard.models.entity.enums.OrderUpdateStatus;
import ru.wellalix.ceoboard.ui.abstracts.BasePresenter;

/**
 * Presenter элемента интерфейса изменения статуса заказа с плавающей кнопкой.
 */
public class OrderUpdateFabPresenter extends BasePresenter<OrderUpdateFabView> {

    /**
     * Nullable and passed through unchanged to every dialog.
     */
    @Nullable
    private String peopleId;
    private final String orderId;

    public OrderUpdateFabPresenter(String orderId,
                                   @Nullable String peopleId) {
        this.peopleId = peopleId;
        this.orderId = orderId;
    }


    public void acceptOrder() {
        updateOrderStatus(OrderUpdateStatus.ACCEPT);
    }

    public void remakeOrder() {
        updateOrderStatus(OrderUpdateStatus.OPEN);
    }

    public void cancelOrder() {
        updateOrderStatus(OrderUpdateStatus.CANCEL);
    }

    /**
     * Each status matches at most one branch, so exactly one dialog opens for ACCEPT, CANCEL or
     * OPEN, and any other value shows nothing.
     */
    private void updateOrderStatus(OrderUpdateStatus status) {
        if (status == OrderUpdateStatus.ACCEPT) {
            mView.showAcceptOrderDialog(orderId, peopleId);
        }
        if (status == OrderUpdateStatus.CANCEL) {
            mView.showCancelOrderDialog(orderId, peopleId);
        }
        if (status == OrderUpdateStatus.OPEN) {
            mView.showOpenOrderDialog(orderId, peopleId);
        }
    }
}
