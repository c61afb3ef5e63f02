/*
 * The presenter calls these methods to open one confirmation dialog per order action, each with
 * the order id and an optional person id.
 */
package ru.wellalix.ceoboard.ui.orders.update;

import android.support.annotation.Nullable;

import ru.wellalix.ceoboard.ui.abstracts.BasePresenter;

public interface OrderUpdateFabView extends BasePresenter.BaseView {

    void showAcceptOrderDialog(String orderId, @Nullable String peopleId);

    void showCancelOrderDialog(String orderId, @Nullable String peopleId);

    void showOpenOrderDialog(String orderId, @Nullable String peopleId);

}
