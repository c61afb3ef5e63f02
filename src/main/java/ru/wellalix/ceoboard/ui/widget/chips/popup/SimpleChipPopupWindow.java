/*
 * Fills the chip popup for a simple chip with its label as the name and a drawable resource as the
 * photo.
 */
package ru.wellalix.ceoboard.ui.widget.chips.popup;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import ru.wellalix.ceoboard.ui.widget.chips.abstracts.OnChipDeletedListener;
import ru.wellalix.ceoboard.ui.widget.chips.chip.SimpleChip;

public class SimpleChipPopupWindow extends ChipPopupWindow<SimpleChip> {

    public SimpleChipPopupWindow(Context context, SimpleChip chip, OnChipDeletedListener listener) {
        super(context, chip, listener);
    }

    @Override
    protected void setTitle(TextView nameTv) {
        nameTv.setText(chip.getLabel());
    }

    @Override
    protected void setSubtitle(TextView contactTv) {
        // Empty text makes the base class hide the contact line, so a simple chip popup never
        // shows one.
        contactTv.setText("");
    }

    @Override
    protected void setImage(ImageView photoIv) {
        photoIv.setImageResource(chip.getPhotoImageRes());
    }
}
