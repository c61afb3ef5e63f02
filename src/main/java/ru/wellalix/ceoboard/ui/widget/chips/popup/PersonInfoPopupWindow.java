/*
 * Fills the chip popup for a person chip: the label as the name, the email as the contact line,
 * and a photo loaded through Utils. When the email is empty, the base class hides the contact
 * line.
 */
package ru.wellalix.ceoboard.ui.widget.chips.popup;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.widget.ImageView;
import android.widget.TextView;

import jp.wasabeef.picasso.transformations.RoundedCornersTransformation;

import ru.wellalix.ceoboard.R;
import ru.wellalix.ceoboard.models.utils.Utils;
import ru.wellalix.ceoboard.ui.widget.chips.abstracts.OnChipDeletedListener;
import ru.wellalix.ceoboard.ui.widget.chips.chip.PersonChip;

public class PersonInfoPopupWindow extends ChipPopupWindow<PersonChip> {

    public PersonInfoPopupWindow(Context context, PersonChip chip, OnChipDeletedListener listener) {
        super(context, chip, listener);
    }

    @Override
    protected void setTitle(TextView nameTv) {
        nameTv.setText(chip.getLabel());
    }

    @Override
    protected void setSubtitle(TextView contactTv) {
        contactTv.setText(chip.getEmail());
    }

    @Override
    protected void setImage(ImageView photoIv) {
        // Loads the photo URI with caching. The placeholder is built from the label split on
        // single spaces (for "Ann Lee", the words "Ann" and "Lee") in white on the primary colour,
        // and the transformation uses corner radius 360 with margin 0.
        Utils.loadImageWithCaching(chip.getPhotoUri(), photoIv,
                Utils.getPlaceholderDrawableByInitialLetters(chip.getLabel().split(" "), Color.WHITE,
                        ContextCompat.getColor(photoIv.getContext(), R.color.colorPrimary)),
                new RoundedCornersTransformation(360, 0));
    }
}
