/*
 * Declares an empty class with no fields, methods or annotations.
 */
package ru.wellalix.ceoboard.models.entity.tasks;

public class NotificationGroupPeoples {
}
