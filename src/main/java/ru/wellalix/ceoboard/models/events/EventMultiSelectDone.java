/*
 * Event with the ids chosen in a multi-select and a communication token; the array reference is
 * kept and returned as is, not copied.
 */
package ru.wellalix.ceoboard.models.events;

public class EventMultiSelectDone {
    private String communicationToken;

    private String[] selectedIds;

    public EventMultiSelectDone(String communicationToken, String[] selectedIds) {
        this.communicationToken = communicationToken;
        this.selectedIds = selectedIds;
    }

    public String getCommunicationToken() {
        return communicationToken;
    }

    public String[] getSelectedIds() {
        return selectedIds;
    }

}
