/*
 * Order update body that carries an auditor id alongside the shared order fields. It has no
 * setters, so the auditor is fixed at construction.
 */
package ru.wellalix.ceoboard.models.retrofit_service.body.order_update;

import ru.wellalix.ceoboard.models.entity.enums.OrderUpdateStatus;

public class UpdateOrderAuditorBody extends OrderUpdateBody {
    private String auditor;

    public UpdateOrderAuditorBody(String orderId, String comment, OrderUpdateStatus status, long deadline, String auditor) {
        super(orderId, comment, status, deadline);
        this.auditor = auditor;
    }
}
