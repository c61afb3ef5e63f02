package ru.wellalix.ceoboard.models.events;

/**
 * Сообщение о изменении в списке поручений
 */

public class TasksUpdatedEvent {
    /**
     * Holds no state; instances are interchangeable.
     */
    public TasksUpdatedEvent() {
    }
}
