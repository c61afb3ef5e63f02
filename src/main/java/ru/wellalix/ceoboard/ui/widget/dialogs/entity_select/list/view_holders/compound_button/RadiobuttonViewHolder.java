/*
 * Compound-button row backed by the radioButton view; the lookup runs once, from the base
 * constructor.
 */
package ru.wellalix.ceoboard.ui.widget.dialogs.entity_select.list.view_holders.compound_button;

import android.view.View;
import android.widget.CompoundButton;

import ru.wellalix.ceoboard.R;

public class RadiobuttonViewHolder extends CompoundButtonViewHolder {
    public RadiobuttonViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    protected CompoundButton getCompoundButton() {
        return (CompoundButton) itemView.findViewById(R.id.radioButton);
    }
}
