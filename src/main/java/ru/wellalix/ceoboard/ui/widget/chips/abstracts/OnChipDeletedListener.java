/*
 * Callback receiving the chip whose delete action was clicked.
 */
package ru.wellalix.ceoboard.ui.widget.chips.abstracts;

public interface OnChipDeletedListener {

    void onChipDeleteClicked(Chip chip);
}
