/*
 * Event carrying a connection state flag in a public mutable field.
 */
package ru.wellalix.ceoboard.models.events;

public class EventConnection {
    public boolean state;

    public EventConnection(boolean state) {
        this.state = state;
    }
}
