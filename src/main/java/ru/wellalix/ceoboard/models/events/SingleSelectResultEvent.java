/*
 * Event for a single-select result: the communication token is fixed at construction, while the
 * selected id is set later and stays null until setSelectedItemId runs.
 */
package ru.wellalix.ceoboard.models.events;

public class SingleSelectResultEvent {
    private String selectedItemId;
    private String communicationToken;

    public SingleSelectResultEvent(String communicationToken) {
        this.communicationToken = communicationToken;
    }

    public void setSelectedItemId(String selectedItemIndex) {
        this.selectedItemId = selectedItemIndex;
    }

    public String getSelectedItemId() {
        return selectedItemId;
    }

    public String getCommunicationToken() {
        return communicationToken;
    }

}
