/*
 * Event carrying a chosen hour and minute, fixed at construction, plus a request code and
 * communication token set afterwards through setters.
 */
package ru.wellalix.ceoboard.models.events;

public class EventTime {

    private final int hour;
    private final int minute;
    private String communicationToken;
    /**
     * Stays 0, and the token stays null, until the matching setter is called.
     */
    private int requestCode;

    public EventTime(int hour, int minute) {
        this.hour = hour;
        this.minute = minute;
    }

    public void setRequestCode(int requestCode) {
        this.requestCode = requestCode;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public int getHour() {
        return hour;
    }

    public int getMinute() {
        return minute;
    }

    public void setCommunicationToken(String communicationToken) {
        this.communicationToken = communicationToken;
    }

    public String getCommunicationToken() {
        return communicationToken;
    }
}
