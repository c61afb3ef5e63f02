/*
 * Two-value switch between SERVER and DEMO.
 */
package ru.wellalix.ceoboard.models.entity;

public enum WorkMode {
    SERVER, DEMO
}
