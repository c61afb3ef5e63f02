/*
 * Extends CEOBoardResponse with a single Order read from the "order" key.
 */
package ru.wellalix.ceoboard.models.retrofit_service.responces;

import ru.wellalix.ceoboard.models.entity.orders.Order;

public class OrderCreateResponse extends CEOBoardResponse {
    private Order order;

    public Order getOrder() {
        return order;
    }
}
