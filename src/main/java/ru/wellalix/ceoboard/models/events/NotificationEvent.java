/*
 * Event carrying a count of new items; the int is not range-checked, so zero or negative values
 * pass through.
 */
package ru.wellalix.ceoboard.models.events;

/**
 * Сообщение о количестве новых элементов
 */

public class NotificationEvent {
    private int newItems;

    public NotificationEvent(int newItems) {
        this.newItems = newItems;
    }

    public int getNewItems() {
        return newItems;
    }
}
