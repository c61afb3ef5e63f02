/*
 * Supplies a spinner with three Russian importance labels, ordered high, normal, low. Both the
 * closed spinner view and each drop-down row are a fresh TextView inflated from spinner_list_item,
 * and only the closed view gets extra dp-based padding.
 */
package ru.wellalix.ceoboard.ui.tasks.data_fields.controllers.importance;

import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import ru.wellalix.ceoboard.R;
import ru.wellalix.ceoboard.models.entity.enums.Importance;
import ru.wellalix.ceoboard.ui.abstracts.UiUtils;

public class ImportanceAdapter extends BaseAdapter {

    /**
     * The order of this array fixes the position of each importance level, so any caller that maps
     * spinner positions to Importance values depends on it.
     */
    private String[] items = { Importance.HIGH.toRussianString(), Importance.NORMAL.toRussianString(), Importance.LOW.toRussianString() };

    @Override
    public int getCount() {
        return items.length;
    }

    @Override
    public Object getItem(int i) {
        return items[i];
    }

    @Override
    public long getItemId(int i) {
        // Every row reports the same id of 0, so only positions tell the choices apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = inflateView(position, parent);
        // Padding is left 0, top 8, right 6 and bottom 12 dp, converted to pixels; drop-down rows
        // keep the layout's own padding.
        view.setPadding(UiUtils.dpToPx(0), UiUtils.dpToPx(8), UiUtils.dpToPx(6), UiUtils.dpToPx(12));
        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return inflateView(position, parent);
    }

    @NonNull
    private TextView inflateView(int position, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Inflated without attaching to the parent (false), as adapter views must be, and only the
        // inner TextView with id tv_tinted_spinner is returned; convertView is never reused, so
        // every call inflates anew.
        TextView text = (TextView) inflater.inflate(R.layout.spinner_list_item, parent, false)
                .findViewById(R.id.tv_tinted_spinner);
        text.setText(getItem(position).toString());
        return text;
    }
}
