/*
 * Single-method check that decides whether a piece of text is acceptable.
 */
package ru.wellalix.ceoboard.ui.widget;

public interface Validator {
    boolean isValid(CharSequence text);
}
