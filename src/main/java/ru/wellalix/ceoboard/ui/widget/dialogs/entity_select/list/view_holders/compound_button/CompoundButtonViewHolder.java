/*
 * Maps the checked-state methods of EntitySelectViewHolder onto a single CompoundButton supplied
 * by subclasses.
 */
package ru.wellalix.ceoboard.ui.widget.dialogs.entity_select.list.view_holders.compound_button;

import android.view.View;
import android.widget.CompoundButton;

import ru.wellalix.ceoboard.ui.widget.dialogs.entity_select.list.view_holders.EntitySelectViewHolder;

public abstract class CompoundButtonViewHolder extends EntitySelectViewHolder {

    private CompoundButton mCompountButton;

    public CompoundButtonViewHolder(View itemView) {
        super(itemView);
        // getCompoundButton runs here, before subclass fields are initialised, so implementations
        // may use only itemView.
        mCompountButton = getCompoundButton();
    }

    protected abstract CompoundButton getCompoundButton();

    @Override
    public void setChecked(boolean isChecked) {
        mCompountButton.setChecked(isChecked);
    }

    @Override
    public boolean isChecked() {
        return mCompountButton.isChecked();
    }

    @Override
    public void toggle() {
        mCompountButton.toggle();
    }

    @Override
    public void setCheckedListener(CompoundButton.OnCheckedChangeListener listener) {
        // A button holds one listener, so setting it replaces the previous one;
        // CompoundButton.setChecked fires it only when the state actually changes.
        mCompountButton.setOnCheckedChangeListener(listener);
    }
}
