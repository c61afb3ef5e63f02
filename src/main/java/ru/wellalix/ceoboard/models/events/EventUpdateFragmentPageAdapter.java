package ru.wellalix.ceoboard.models.events;

/**
 * Событие - обновить стор адаптера на странице.
 */

public class EventUpdateFragmentPageAdapter {
}
