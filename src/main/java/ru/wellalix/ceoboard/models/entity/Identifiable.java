package ru.wellalix.ceoboard.models.entity;

/**
 * An entity that can be looked up by its string id.
 */
public interface Identifiable {
    String getId();
}
