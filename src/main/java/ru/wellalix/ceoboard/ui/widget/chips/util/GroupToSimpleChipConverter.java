/*
 * Turns a list of groups into simple chips, one per group and in the same order. Each chip carries
 * the group's id, uses its title as the label and shows the group drawable. An empty list gives an
 * empty list.
 */
package ru.wellalix.ceoboard.ui.widget.chips.util;

import java.util.ArrayList;
import java.util.List;

import ru.wellalix.ceoboard.R;
import ru.wellalix.ceoboard.models.entity.Group;
import ru.wellalix.ceoboard.ui.widget.chips.abstracts.Chip;
import ru.wellalix.ceoboard.ui.widget.chips.chip.SimpleChip;

/**
 * Provides a conversion for a {@link Group} to a {@link Chip}.
 */
public class GroupToSimpleChipConverter {

    public List<Chip> convert(List<Group> groups) {
        List<Chip> chips = new ArrayList<>();
        for (Group group : groups) {
            SimpleChip chip = new SimpleChip();
            chip.setId(group.getId());
            chip.setLabel(group.getTitle());
            chip.setPhotoImageRes(R.drawable.people_group);
            chips.add(chip);
        }
        return chips;
    }
}
