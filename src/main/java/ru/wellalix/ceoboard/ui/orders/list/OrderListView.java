/*
 * Callbacks the order-list presenter drives: grouped order rows and search suggestions, group
 * choices, loading and no-data states, and navigation to an order or order creation.
 */
package ru.wellalix.ceoboard.ui.orders.list;

import com.lapism.searchview.adapter.SearchItem;

import java.util.List;

import ru.wellalix.ceoboard.models.entity.orders.Order;
import ru.wellalix.ceoboard.ui.abstracts.BasePresenter;
import ru.wellalix.ceoboard.ui.orders.list.spinner.OrderGroup;

/**
 * Интерфейс основного списка поручений.
 */
public interface OrderListView extends BasePresenter.BaseView {
    void displayOrders(List<OrderListItemViewModel> orderModels);

    void openOrder(Order data);

    void setHistoryOrders(List<SearchItem> list);

    void showGroups(List<OrderGroup> groups);

    /**
     * Receives the entity loading flag, and false after group or search rendering.
     */
    void setLoading(boolean id);

    void openOrderCreation();

    void showNoDataPlaceholder(boolean isVisible);


}
