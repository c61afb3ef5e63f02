/*
 * Turns selected entity infos into simple chips, one per info and in the same order. Each chip
 * carries the info's id, uses its title as the label and shows the grey oval drawable. An empty
 * list gives an empty list.
 */
package ru.wellalix.ceoboard.ui.widget.chips.util;

import java.util.ArrayList;
import java.util.List;

import ru.wellalix.ceoboard.R;
import ru.wellalix.ceoboard.models.events.entity_selected.SelectedEntityInfo;
import ru.wellalix.ceoboard.ui.widget.chips.abstracts.Chip;
import ru.wellalix.ceoboard.ui.widget.chips.chip.SimpleChip;

public class SelectedEntityInfoToChipConverter {

    public List<Chip> convert(List<SelectedEntityInfo> infos) {
        List<Chip> result = new ArrayList<>();
        for (SelectedEntityInfo info : infos) {
            SimpleChip chip = new SimpleChip();
            chip.setId(info.getId());
            chip.setLabel(info.getTitle());
            chip.setPhotoImageRes(R.drawable.grey_oval);
            result.add(chip);
        }
        return result;
    }
}
