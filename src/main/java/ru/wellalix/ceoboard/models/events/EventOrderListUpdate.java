package ru.wellalix.ceoboard.models.events;

/**
 * Событие - обновить список портфеля поручений.
 * Класс не имеет полей.
 */

public class EventOrderListUpdate {

    /**
     * Holds no state, so any instance carries the same meaning.
     */
    public EventOrderListUpdate() {
    }
}
