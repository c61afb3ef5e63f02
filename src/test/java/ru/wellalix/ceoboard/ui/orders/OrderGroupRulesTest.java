/*
 * Checks how Order.isInState places an order in the list's status groups, without a device. Each
 * order gets only a status and a deadline from the order helper; one case also sets an importance.
 */
package ru.wellalix.ceoboard.ui.orders;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import ru.wellalix.ceoboard.models.entity.enums.Importance;
import ru.wellalix.ceoboard.models.entity.enums.OrderStatus;
import ru.wellalix.ceoboard.models.entity.orders.Order;
import ru.wellalix.ceoboard.models.entity.orders.OrderState;

/** The rules the order list's status groups rest on (Order.isInState). */
public class OrderGroupRulesTest {

    /**
     * PAST and FUTURE are an hour either side of class load, in seconds rather than milliseconds,
     * as setDeadline is given them here.
     */
    private static final long PAST = System.currentTimeMillis() / 1000 - 3600;
    private static final long FUTURE = System.currentTimeMillis() / 1000 + 3600;

    private static Order order(OrderStatus status, long deadline) {
        Order order = new Order();
        order.setStatus(status);
        order.setDeadline(deadline);
        return order;
    }

    @Test
    public void endedOrdersLeaveTheWorkingGroupsAndOnlyWorkingOnesGoOverdue() {
        // CLOSED and CANCELLED both count as ended: even with a passed deadline they are in
        // neither ALL nor OVERDUE.
        for (OrderStatus ended : new OrderStatus[]{OrderStatus.CLOSED, OrderStatus.CANCELLED}) {
            Order order = order(ended, PAST);
            assertTrue(order.isInState(OrderState.ENDED));
            assertFalse(order.isInState(OrderState.ALL));
            assertFalse(order.isInState(OrderState.OVERDUE));
        }
        Order open = order(OrderStatus.OPEN, PAST);
        assertTrue(open.isInState(OrderState.OVERDUE));
        assertTrue(open.isInState(OrderState.OPEN));
        assertTrue(open.isInState(OrderState.ALL));
        assertFalse(order(OrderStatus.OPEN, FUTURE).isInState(OrderState.OVERDUE));

        // COMPLETED with a passed deadline is in TO_CHECK and still in OVERDUE, but not in OPEN,
        // so the groups overlap.
        Order toCheck = order(OrderStatus.COMPLETED, PAST);
        assertTrue(toCheck.isInState(OrderState.TO_CHECK));
        assertTrue(toCheck.isInState(OrderState.OVERDUE));
        assertFalse(toCheck.isInState(OrderState.OPEN));

        // The future deadline keeps this order out of OVERDUE, so its HIGH importance is what puts
        // it in IMPORTANT.
        Order important = order(OrderStatus.OPEN, FUTURE);
        important.setImportance(Importance.HIGH);
        assertTrue(important.isInState(OrderState.IMPORTANT));
    }
}
