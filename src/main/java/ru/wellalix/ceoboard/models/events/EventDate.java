package ru.wellalix.ceoboard.models.events;

/**
 * Событие - выбрана дата. Month is zero-based, as DatePicker and Calendar give it.
 */
public class EventDate {

    private final int year;
    private final int month;
    private final int day;
    private String communicationToken;
    private int requestCode;

    /**
     * Year, month and day are fixed here with no range check. Token and request code are set
     * afterwards and default to null and 0.
     */
    public EventDate(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    public void setRequestCode(int requestCode) {
        this.requestCode = requestCode;
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public int getDay() {
        return day;
    }

    public void setCommunicationToken(String communicationToken) {
        this.communicationToken = communicationToken;
    }

    public String getCommunicationToken() {
        return communicationToken;
    }
}
