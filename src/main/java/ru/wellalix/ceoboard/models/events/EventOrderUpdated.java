package ru.wellalix.ceoboard.models.events;

/**
 * Событие - обновлена сущность с открытыми подробностями.
 */

public class EventOrderUpdated {
    private final String orderId;

    /**
     * The id is stored as given, with no null check.
     */
    public EventOrderUpdated(String orderId) {
        this.orderId = orderId;
    }

    public String getOrderId() {
        return orderId;
    }
}
