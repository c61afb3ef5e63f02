/*
 * Base for the request bodies that update an order. It holds the order id, comment, status and
 * deadline that the assignee, auditor and full update subclasses pass up. Gson writes its private
 * fields under their field names unless a key is given.
 */
package ru.wellalix.ceoboard.models.retrofit_service.body.order_update;

import com.google.gson.annotations.SerializedName;

import ru.wellalix.ceoboard.models.entity.enums.OrderUpdateStatus;

public abstract class OrderUpdateBody {
    /**
     * Sent under the JSON key "order", not under the field name.
     */
    @SerializedName("order")
    private String orderId;
    private String comment;
    /**
     * Set to 1 whichever constructor runs, and no method here changes it, so each body carries
     * all=1.
     */
    private int all = 1;
    private OrderUpdateStatus status;
    private long deadline;

    /**
     * Leaves every field at its default, apart from all, which stays 1.
     */
    public OrderUpdateBody() {
    }

    public OrderUpdateBody(String orderId, String comment, OrderUpdateStatus status, long deadline) {
        this.orderId = orderId;
        this.comment = comment;
        this.status = status;
        this.deadline = deadline;
    }

    public String getOrderId() {
        return orderId;
    }

    @Override
    public String toString() {
        return "OrderUpdateBody{" +
                "orderId='" + orderId + '\'' +
                ", comment='" + comment + '\'' +
                ", all=" + all +
                ", status=" + status +
                ", deadline=" + deadline +
                '}';
    }
}
