/*
 * Event carrying the deleted checkpoint, stored as passed in and handed back by getCheckpoint with
 * no null check.
 */
package ru.wellalix.ceoboard.models.events;

import ru.wellalix.ceoboard.models.entity.orders.people.CustomCheckpoint;

public class EventCheckPointDeleted {
    private CustomCheckpoint mCheckpoint;

    public EventCheckPointDeleted(CustomCheckpoint checkpoint) {
        mCheckpoint = checkpoint;
    }

    public CustomCheckpoint getCheckpoint() {
        return mCheckpoint;
    }
}
