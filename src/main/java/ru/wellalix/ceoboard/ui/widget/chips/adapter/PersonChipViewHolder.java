/*
 * View holder for a person chip; it adds nothing to ChipViewHolder.
 */
package ru.wellalix.ceoboard.ui.widget.chips.adapter;

import android.view.View;

public class PersonChipViewHolder extends ChipViewHolder {

    public PersonChipViewHolder(View itemView) {
        super(itemView);
    }
}
