/*
 * Callback for when a chip becomes selected and when it is unselected.
 */
package ru.wellalix.ceoboard.ui.widget.chips.chips_view;

import ru.wellalix.ceoboard.ui.widget.chips.abstracts.Chip;

public interface ChipSelectionListener {

    void chipSelected(Chip chip);

    void chipUnselected(Chip chip);
}
