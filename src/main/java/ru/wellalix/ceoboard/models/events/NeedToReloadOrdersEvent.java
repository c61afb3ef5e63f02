package ru.wellalix.ceoboard.models.events;

/**
 * Событие о необходимости перезагрузки поручений.
 */

public class NeedToReloadOrdersEvent {

    /**
     * Holds no state; instances are interchangeable.
     */
    public NeedToReloadOrdersEvent() {
    }
}
