package ru.wellalix.ceoboard.models.events;

/**
 * Событие - обновить список отчетов.
 */

public class EventUpdateListReports {
}
