/*
 * Two access rights, each paired with its lowercase text.
 */
package ru.wellalix.ceoboard.models.entity.orders.division_access;

public enum Rights {
    READ("read"),
    WRITE("write");

    private final String value;

    Rights(String value) {
        this.value = value;
    }
}
