/*
 * Event that carries only the Class object of the created entity, not the entity instance itself.
 */
package ru.wellalix.ceoboard.models.events;

/**
 * Событие - создана новая сущность.
 */

public class EventEntityCreated {
    private Class<?> createdEntityClass;

    public EventEntityCreated(Class<?> clazz) {
        this.createdEntityClass = clazz;
    }

    public Class<?> getCreatedEntityClass() {
        return createdEntityClass;
    }
}
