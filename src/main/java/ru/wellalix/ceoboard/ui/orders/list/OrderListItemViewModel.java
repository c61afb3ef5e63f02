package ru.wellalix.ceoboard.ui.orders.list;

import ru.wellalix.ceoboard.models.entity.orders.Order;

/**
 * One row of the order list: the order, its group colour and, for the first order of a group,
 * the group title shown as a header.
 */
public class OrderListItemViewModel {
    private Order order;
    /** Является ли эта модель хедером. */
    private boolean isHeader;
    private String headerTitle;
    private int colorRes;

    public void setIsHeader(boolean isHeader) {
        this.isHeader = isHeader;
    }

    public void setHeaderTitle(String headerTitle) {
        this.headerTitle = headerTitle;
    }

    public Order getOrder() {
        return order;
    }

    public void setOrder(Order order) {
        this.order = order;
    }

    public void setColorRes(int colorRes) {
        this.colorRes = colorRes;
    }
}
