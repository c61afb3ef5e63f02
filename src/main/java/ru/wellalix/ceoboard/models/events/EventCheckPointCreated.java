/*
 * Event carrying the checkpoint that was created; the constructor stores the given reference and
 * getCheckpoint returns that same object.
 */
package ru.wellalix.ceoboard.models.events;

import ru.wellalix.ceoboard.models.entity.orders.people.CustomCheckpoint;

/**
 * Событие - создание плановой точки дня.
 */

public class EventCheckPointCreated {
    private CustomCheckpoint checkpoint;

    public EventCheckPointCreated(CustomCheckpoint checkpoint) {
        this.checkpoint = checkpoint;
    }

    public CustomCheckpoint getCheckpoint() {
        return checkpoint;
    }
}
