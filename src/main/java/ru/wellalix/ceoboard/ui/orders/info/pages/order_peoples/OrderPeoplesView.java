/*
 * Calls the presenter makes back to the people tab: loading state, the people list, opening one
 * person, opening the selection screen with its token, and adding the action row.
 */
package ru.wellalix.ceoboard.ui.orders.info.pages.order_peoples;

import java.util.List;

import ru.wellalix.ceoboard.models.entity.orders.people.OrderPeople;
import ru.wellalix.ceoboard.ui.abstracts.BasePresenter;

public interface OrderPeoplesView extends BasePresenter.BaseView {

    void setLoading(boolean status);

    void showPeoples(List<OrderPeople> orderPeopleList);

    void showOrderPeople(OrderPeople data);

    void showPeopleSelectingDialog(String communicationToken);

    void displayAction();
}
