/*
 * Compound-button row backed by the checkBox view. getCompoundButton runs from the base
 * constructor, so it uses only itemView.
 */
package ru.wellalix.ceoboard.ui.widget.dialogs.entity_select.list.view_holders.compound_button;

import android.support.v7.widget.AppCompatCheckBox;
import android.view.View;
import android.widget.CompoundButton;

import ru.wellalix.ceoboard.R;

public class CheckboxViewHolder extends CompoundButtonViewHolder {
    public CheckboxViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    protected CompoundButton getCompoundButton() {
        return (AppCompatCheckBox) itemView.findViewById(R.id.checkBox);
    }
}
