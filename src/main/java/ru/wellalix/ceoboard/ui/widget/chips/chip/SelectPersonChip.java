/*
 * A placeholder chip whose label comes from a string resource.
 */
package ru.wellalix.ceoboard.ui.widget.chips.chip;

import java.util.UUID;

import ru.wellalix.ceoboard.MyApp;
import ru.wellalix.ceoboard.R;
import ru.wellalix.ceoboard.ui.widget.chips.abstracts.Chip;

public class SelectPersonChip implements Chip {

    @Override
    public String getLabel() {
        return MyApp.getApp().getString(R.string.tasks_chip_select_person_label);
    }

    @Override
    public String getId() {
        // A new random UUID is made on every call, so this chip cannot be matched by id across
        // calls.
        return UUID.randomUUID().toString();
    }
}
