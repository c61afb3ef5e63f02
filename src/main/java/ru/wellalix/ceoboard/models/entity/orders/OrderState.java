/*
 * Lists the filters for orders and the static tests Order.isInState uses to sort orders into them.
 * The tests read status, importance, deadline and the sync flag.
 */
package ru.wellalix.ceoboard.models.entity.orders;

import java.util.Date;

import ru.wellalix.ceoboard.models.entity.enums.Importance;
import ru.wellalix.ceoboard.models.entity.enums.OrderStatus;

public enum OrderState {
    ALL,
    TO_CHECK,
    OPEN,
    IMPORTANT,
    OVERDUE,
    ENDED,
    OUTPUT,
    UNSYNCRONIZED;

    /**
     * ALL takes every order that is neither cancelled nor closed.
     */
    public static boolean isItemInAll(Order item) {
        return !isItemEnded(item);
    }

    public static boolean isItemCheck(Order item) {
        return item.getStatus() != null && item.getStatus().equals(OrderStatus.COMPLETED);
    }

    public static boolean isItemInWork(Order item) {
        return item.getStatus() != null && item.getStatus() == OrderStatus.OPEN;
    }

    public static boolean isItemImportant(Order item) {
        return item.getImportance() != null && item.getImportance() == Importance.HIGH;
    }

    /**
     * An order is overdue when it is OPEN or COMPLETED and its deadline in seconds is before now.
     * With now at 1_700_000_000_500 ms, the cutoff is 1_700_000_000, so a deadline of
     * 1_699_999_999 counts.
     */
    public static boolean isItemOverdue(Order item) {
        return  item.getStatus() != null
                && (item.getStatus().equals(OrderStatus.OPEN) || item.getStatus().equals(OrderStatus.COMPLETED))
                && item.getDeadline() < (new Date().getTime() / 1000l);
    }

    public static boolean isItemEnded(Order item) {
        return item.getStatus() != null
                && (item.getStatus() == OrderStatus.CANCELLED
                    || item.getStatus() == OrderStatus.CLOSED);
    }

    public static boolean isItemUnsyncronized(Order item) {
        return !item.isSyncronized();
    }
}
