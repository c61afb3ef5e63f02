/*
 * Screen contract that the presenter drives. The presenter pushes the order and the matched
 * participant, shows or hides the action button, opens the update screen with the chosen status,
 * and closes the screen when the order is updated.
 */
package ru.wellalix.ceoboard.ui.orders.people_info;

import ru.wellalix.ceoboard.models.entity.enums.OrderUpdateStatus;
import ru.wellalix.ceoboard.models.entity.orders.Order;
import ru.wellalix.ceoboard.models.entity.orders.people.OrderPeople;
import ru.wellalix.ceoboard.ui.abstracts.BasePresenter;

public interface OrderPeopleInfoView extends BasePresenter.BaseView {
    void displayOrder(Order order);

    void displayOrderPeople(OrderPeople orderPeople);

    void displayOrderUpdateDialog(boolean isAssignee, String personId,
                                  String orderId, OrderUpdateStatus status);

    void displayFab();

    void hideFab();

    void close();
}
