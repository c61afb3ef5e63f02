package ru.wellalix.ceoboard.models.events;

/**
 * Событие - загрузить список сотрудников.
 */

public class EventLoadPeoples {
}
