/*
 * Callback fired when the chip list's add entry is clicked.
 */
package ru.wellalix.ceoboard.ui.widget.chips.abstracts;

public interface OnAddClickListener {
    void addChipClicked();
}
