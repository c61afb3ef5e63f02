/*
 * Order update body that adds an assignee id to the shared order fields. The id is set at
 * construction and can be replaced later through setAssignee.
 */
package ru.wellalix.ceoboard.models.retrofit_service.body.order_update;

import ru.wellalix.ceoboard.models.entity.enums.OrderUpdateStatus;

public class UpdateOrderAssigneeBody extends OrderUpdateBody {
    private String assignee;

    public UpdateOrderAssigneeBody(String orderId, String comment, OrderUpdateStatus status, long deadline, String assignee) {
        super(orderId, comment, status, deadline);
        this.assignee = assignee;
    }

    /**
     * Overwrites the assignee given to the constructor.
     */
    public void setAssignee(String peopleId) {
        this.assignee = peopleId;
    }

}
