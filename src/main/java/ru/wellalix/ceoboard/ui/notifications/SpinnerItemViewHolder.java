/*
 * Caches a row's title text and selection-marker view, found once when the holder is built, so
 * binding code avoids repeated view lookups.
 */
package ru.wellalix.ceoboard.ui.notifications;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import ru.wellalix.ceoboard.R;

public class SpinnerItemViewHolder extends RecyclerView.ViewHolder {

    private final TextView text;
    private final View line;

    public SpinnerItemViewHolder(View itemView) {
        super(itemView);
        text = itemView.findViewById(R.id.tvTitle);
        // Null if the inflated row layout has no view with this id.
        line = itemView.findViewById(R.id.vSelected);
    }

    public TextView getText() {
        return text;
    }

    public View getLine() {
        return line;
    }
}
