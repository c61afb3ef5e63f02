/*
 * Event carrying a collection of people strings and a communication token; the field is final, but
 * the collection is held by reference, so its contents can still change.
 */
package ru.wellalix.ceoboard.models.events;

import java.util.Collection;

public class EventOrderPeoplesSelected {
    private final Collection<String> peoples;
    private String communicationToken;

    public EventOrderPeoplesSelected(Collection<String> peoples, String communicationToken) {
        this.peoples = peoples;
        this.communicationToken = communicationToken;
    }

    public Collection<String> getPeoples() {
        return peoples;
    }

    public String getCommunicationToken() {
        return communicationToken;
    }
}
