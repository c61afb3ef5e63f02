/*
 * Chooses the row kind the adapter creates: radio, checkbox or highlight.
 */
package ru.wellalix.ceoboard.ui.widget.dialogs.entity_select.util;

public enum CheckingStyle {
    RADIO, CHECKBOX, SELECT
}
