/*
 * A mutable chip holding a drawable resource, a label and an id, all set through setters. Label
 * and id stay null until they are set.
 */
package ru.wellalix.ceoboard.ui.widget.chips.chip;

import android.support.annotation.DrawableRes;

import ru.wellalix.ceoboard.ui.widget.chips.abstracts.Chip;

public class SimpleChip implements Chip {

    /**
     * -1 marks "no image". SimpleChipsAdapter skips setting the image for this value.
     */
    private @DrawableRes int photoImageRes = -1;
    private String label;
    private String id;

    public SimpleChip() {}

    public int getPhotoImageRes() {
        return photoImageRes;
    }

    @Override
    public String getLabel() {
        return label;
    }

    @Override
    public String getId() {
        return id;
    }

    public void setPhotoImageRes(int photoImageRes) {
        this.photoImageRes = photoImageRes;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setId(String id) {
        this.id = id;
    }
}
