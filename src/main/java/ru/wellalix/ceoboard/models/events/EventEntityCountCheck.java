package ru.wellalix.ceoboard.models.events;

/**
 * Событие - необходимо проверить количество загруженных сущностей.
 */

public class EventEntityCountCheck {
}
