/*
 * An item shown in a chip list: an id plus a display label.
 */
package ru.wellalix.ceoboard.ui.widget.chips.abstracts;

public interface Chip {

    String getId();

    String getLabel();
}
