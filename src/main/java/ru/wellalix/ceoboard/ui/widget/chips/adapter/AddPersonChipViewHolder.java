/*
 * View holder for the add-person entry; it adds nothing to ChipViewHolder.
 */
package ru.wellalix.ceoboard.ui.widget.chips.adapter;

import android.view.View;

public class AddPersonChipViewHolder extends ChipViewHolder {

    public AddPersonChipViewHolder(View itemView) {
        super(itemView);
    }
}
