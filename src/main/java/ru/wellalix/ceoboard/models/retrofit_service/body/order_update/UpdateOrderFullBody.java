/*
 * Order update body with only the shared order fields. It forwards its arguments unchanged to the
 * base constructor.
 */
package ru.wellalix.ceoboard.models.retrofit_service.body.order_update;

import ru.wellalix.ceoboard.models.entity.enums.OrderUpdateStatus;

public class UpdateOrderFullBody extends OrderUpdateBody {

    public UpdateOrderFullBody(String orderId, String comment, OrderUpdateStatus status, long deadline) {
        super(orderId, comment, status, deadline);
    }
}
