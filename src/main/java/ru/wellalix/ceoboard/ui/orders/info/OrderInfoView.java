/*
 * Operations the order presenter calls on its screen: showing the order and the loading state,
 * closing, setting the allowed action codes and opening sharing.
 */
package ru.wellalix.ceoboard.ui.orders.info;

import java.util.Set;

import ru.wellalix.ceoboard.models.entity.orders.Order;
import ru.wellalix.ceoboard.ui.abstracts.BasePresenter;

/**
 * Представление заказа
 */
public interface OrderInfoView extends BasePresenter.BaseView {

    void displayOrder(Order order);

    void setLoading(boolean isLoading);

    void close();

    void setEnabledActions(Set<Integer> actions);

    void displayOrderSharing(String orderId);

}
