/*
 * Event carrying the modified checkpoint; the constructor keeps the given reference and
 * getCheckpoint returns that same object.
 */
package ru.wellalix.ceoboard.models.events;

import ru.wellalix.ceoboard.models.entity.orders.people.CustomCheckpoint;

/**
 * Событие - модифицирована точка дня.
 */

public class EventCheckPointModificated {
    private CustomCheckpoint checkpoint;

    public EventCheckPointModificated(CustomCheckpoint checkpoint) {
        this.checkpoint = checkpoint;
    }

    public CustomCheckpoint getCheckpoint() {
        return checkpoint;
    }
}
