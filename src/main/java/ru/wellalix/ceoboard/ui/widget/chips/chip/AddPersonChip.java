/*
 * A chip for an "add person" action. Its label is read from the app's string resources on each
 * call. Its id is a random UUID fixed at construction, so every instance has a different id.
 */
package ru.wellalix.ceoboard.ui.widget.chips.chip;

import java.util.UUID;

import ru.wellalix.ceoboard.MyApp;
import ru.wellalix.ceoboard.R;
import ru.wellalix.ceoboard.ui.widget.chips.abstracts.Chip;

public class AddPersonChip implements Chip {

    private final String id;

    public AddPersonChip() {
        id = UUID.randomUUID().toString();
    }

    @Override
    public String getLabel() {
        return MyApp.getApp().getString(R.string.tasks_chip_label);
    }

    @Override
    public String getId() {
        return id;
    }
}
