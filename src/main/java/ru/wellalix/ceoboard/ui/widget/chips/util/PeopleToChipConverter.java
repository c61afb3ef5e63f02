package ru.wellalix.ceoboard.ui.widget.chips.util;

import ru.wellalix.ceoboard.models.entity.People;
import ru.wellalix.ceoboard.ui.widget.chips.abstracts.AbstractConverter;
import ru.wellalix.ceoboard.ui.widget.chips.abstracts.Chip;
import ru.wellalix.ceoboard.ui.widget.chips.chip.PersonChip;

/**
 * Provides a conversion for a {@link People} to a {@link Chip}.
 */
public class PeopleToChipConverter extends AbstractConverter<People, Chip> {

    @Override
    public Chip convert(People from) {
        // Each call makes a new PersonChip from the given entity.
        return new PersonChip(from);
    }
}
