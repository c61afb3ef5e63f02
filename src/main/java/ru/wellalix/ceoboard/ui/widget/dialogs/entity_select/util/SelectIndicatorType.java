/*
 * Two constants, CHIPS and NONE, naming a selection indicator choice.
 */
package ru.wellalix.ceoboard.ui.widget.dialogs.entity_select.util;

public enum SelectIndicatorType {
    CHIPS, NONE
}
