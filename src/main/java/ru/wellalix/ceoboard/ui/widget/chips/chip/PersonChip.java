/*
 * Presents a People entity as a Chip. The label joins first name and last name with a space.
 * Photo, email and id are read straight from the entity on each call.
 */
package ru.wellalix.ceoboard.ui.widget.chips.chip;

import ru.wellalix.ceoboard.models.entity.People;
import ru.wellalix.ceoboard.ui.widget.chips.abstracts.Chip;

public class PersonChip implements Chip {

    private People person;

    public PersonChip(People person) {
        this.person = person;
    }

    @Override
    public String getLabel() {
        // String concatenation turns a null first or last name into the text "null".
        return person.getFirstname() + " " + person.getLastname();
    }

    public String getPhotoUri() {
        return person.getPhoto();
    }

    public String getEmail() {
        return person.getEmail();
    }

    @Override
    public String getId() {
        return person.getId();
    }
}
