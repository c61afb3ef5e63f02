/*
 * Gives a spinner three fixed importance labels (high, normal, then low) as the Russian strings
 * from the Importance enum. The closed view and each dropdown row both inflate a fresh text view
 * on every call and ignore any recycled view. Only the closed view gets extra padding.
 */
package ru.wellalix.ceoboard.ui.notifications.create;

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

    private String[] items = new String[]{
            Importance.HIGH.toRussianString(),
            Importance.NORMAL.toRussianString(),
            Importance.LOW.toRussianString()
    };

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
        // Every row reports id 0, so only the position tells rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = inflateView(position, parent);
        view.setPadding(UiUtils.dpToPx(0), UiUtils.dpToPx(8), UiUtils.dpToPx(6), UiUtils.dpToPx(12));
        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return inflateView(position, parent);
    }

    @NonNull
    private TextView inflateView(int position, ViewGroup parent) {
        // Passing false for attachToRoot means the parent only supplies layout params, and the
        // spinner attaches the returned view itself.
        View convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.spinner_list_item, parent, false);
        TextView text = convertView.findViewById(R.id.tv_tinted_spinner);
        text.setText(getItem(position).toString());
        return text;
    }
}
