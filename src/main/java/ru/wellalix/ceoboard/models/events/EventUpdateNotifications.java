package ru.wellalix.ceoboard.models.events;

/**
 * Событие - обновить списки уведомлений.
 */

public class EventUpdateNotifications {
}
