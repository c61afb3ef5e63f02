/*
 * Declares an empty class with no fields or methods.
 */
package ru.wellalix.ceoboard.models.entity.rating;

public class RatingSection {
}
