/*
 * Turns a list of divisions into simple chips, one per division and in the same order. Each chip
 * carries the division's id, uses its title as the label and shows the division drawable. An empty
 * list gives an empty list.
 */
package ru.wellalix.ceoboard.ui.widget.chips.util;

import java.util.ArrayList;
import java.util.List;

import ru.wellalix.ceoboard.R;
import ru.wellalix.ceoboard.models.entity.Division;
import ru.wellalix.ceoboard.ui.widget.chips.abstracts.Chip;
import ru.wellalix.ceoboard.ui.widget.chips.chip.SimpleChip;

/**
 * Provides a conversion for a {@link Division} to a {@link Chip}.
 */
public class DivisionToSimpleChipConverter {

    public List<Chip> convert(List<Division> divisions) {
        List<Chip> chips = new ArrayList<>();
        for (Division division : divisions) {
            SimpleChip chip = new SimpleChip();
            chip.setId(division.getId());
            chip.setLabel(division.getTitle());
            chip.setPhotoImageRes(R.drawable.people_division);
            chips.add(chip);
        }
        return chips;
    }
}
