/*
 * Finds the title and subtitle views once and offers setters for their text and the subtitle's
 * visibility. The checked state, its control and its listener are left entirely to subclasses
 * through four abstract methods.
 */
package ru.wellalix.ceoboard.ui.widget.dialogs.entity_select.list.view_holders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import ru.wellalix.ceoboard.R;

/**
 * A row of the entity select list: title, optional subtitle and a checked state kept by the
 * subclass.
 */
public abstract class EntitySelectViewHolder extends RecyclerView.ViewHolder {

    private final TextView mTitle;
    private final TextView mSubtitle;

    public EntitySelectViewHolder(View itemView) {
        super(itemView);
        mTitle = (TextView) itemView.findViewById(R.id.entity_select_title);
        mSubtitle = (TextView) itemView.findViewById(R.id.entity_select_subtitle);
    }

    /**
     * Callers of the row touch its checked state only through these four methods, so each subclass
     * picks the widget that holds it.
     */
    public abstract void setChecked(boolean isChecked);

    public abstract boolean isChecked();

    public abstract void toggle();

    public abstract void setCheckedListener(CompoundButton.OnCheckedChangeListener listener);

    public void setTitle(String title) {
        mTitle.setText(title);
    }

    public void setSubtitle(String subtitle) {
        mSubtitle.setText(subtitle);
    }

    /**
     * Only visibility changes here: GONE also frees the subtitle's space so the row can shrink,
     * and the text set by setSubtitle stays in place either way.
     */
    public void showSubtitle() {
        mSubtitle.setVisibility(View.VISIBLE);
    }

    public void hideSubtitle() {
        mSubtitle.setVisibility(View.GONE);
    }
}
