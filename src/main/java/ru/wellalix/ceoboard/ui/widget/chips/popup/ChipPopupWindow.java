/*
 * Shows a focusable, wrap-content popup for a chip, inflated from the person info layout, with a
 * name line, a contact line, a photo and a delete control. The constructor stores the chip, sets
 * the shadow background and then fills the widgets through three abstract hooks that each subclass
 * implements from its own chip type. The contact line is hidden when the subtitle hook leaves it
 * empty, and the delete control is hidden when no listener is given.
 */
package ru.wellalix.ceoboard.ui.widget.chips.popup;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import ru.wellalix.ceoboard.R;
import ru.wellalix.ceoboard.ui.widget.chips.abstracts.Chip;
import ru.wellalix.ceoboard.ui.widget.chips.abstracts.OnChipDeletedListener;

/**
 * {@link Chip}'s {@link PopupWindow}.
 */
public abstract class ChipPopupWindow<T extends Chip> extends PopupWindow {

    /**
     * The chip being shown, typed by the subclass so its hooks can read type-specific data.
     */
    T chip;

    public ChipPopupWindow(Context context, T chip, OnChipDeletedListener listener) {
        super(LayoutInflater.from(context).inflate(R.layout.popup_window_person_info, null), ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // Must be assigned before initWidgets, because the hooks it calls read this field while
        // the constructor is still running.
        this.chip = chip;
        setDismissableOnTounchOutside(context);
        initWidgets(chip, listener);
    }

    public void setDismissableOnTounchOutside(Context context) {
        setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.po_shadow));
    }

    /**
     * Initialize widgets.
     */
    private void initWidgets(Chip chip, OnChipDeletedListener listener) {
        TextView nameTv = (TextView) getContentView().findViewById(R.id.name);
        TextView contactTv = (TextView) getContentView().findViewById(R.id.contact);
        ImageView photoIv = (ImageView) getContentView().findViewById(R.id.photo);
        View deleteClickable = getContentView().findViewById(R.id.delete_btn);

        setTitle(nameTv);
        setSubtitle(contactTv);
        // The check runs after setSubtitle, so a subclass that sets empty text removes the line
        // entirely.
        if(TextUtils.isEmpty(contactTv.getText())) {
            contactTv.setVisibility(View.GONE);
        }
        setImage(photoIv);
        if (listener == null) {
            deleteClickable.setVisibility(View.GONE);
        } else {
            // A click reports this popup's chip to the listener and then closes the popup.
            deleteClickable.setOnClickListener(view -> {
                listener.onChipDeleteClicked(chip);
                dismiss();
            });
        }
    }

    protected abstract void setTitle(TextView nameTv);

    protected abstract void setSubtitle(TextView contactTv);

    protected abstract void setImage(ImageView photoIv);

}
