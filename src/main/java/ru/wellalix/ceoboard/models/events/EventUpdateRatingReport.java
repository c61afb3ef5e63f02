package ru.wellalix.ceoboard.models.events;

/**
 * Событие - обновить отчет рейтинга сотрудников.
 */

public class EventUpdateRatingReport {
}
