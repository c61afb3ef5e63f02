/*
 * Feeds plain text labels into a selectable list in which each row shows one label. The selectable
 * base class decides which row is selected and calls one of the two draw methods, which toggle a
 * marker line and the row background.
 */
package ru.wellalix.ceoboard.ui.notifications;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ru.wellalix.ceoboard.R;
import ru.wellalix.ceoboard.ui.abstracts.SelectableAdapter;
import ru.wellalix.ceoboard.ui.abstracts.adapters.BaseAdapter;

public class NotificationFilterAdapter extends SelectableAdapter<String, SpinnerItemViewHolder> {


    public NotificationFilterAdapter(BaseAdapter.OnItemClickListener listener) {
        super(listener);
    }

    @Override
    public SpinnerItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false, because the recycler view attaches rows itself.
        return new SpinnerItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_notification_spinner, parent, false));
    }

    @Override
    public void onBindViewHolder(SpinnerItemViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        holder.getText().setText(getItemAt(position));
    }

    @Override
    protected void drawItemAsUnselected(SpinnerItemViewHolder holder) {
        // INVISIBLE rather than GONE keeps the line's space, so a row does not change height when
        // its selection changes.
        holder.getLine().setVisibility(View.INVISIBLE);
        holder.itemView.setBackgroundColor(holder.itemView.getContext().getResources().getColor(R.color.white));
    }

    @Override
    protected void drawItemAsSelected(SpinnerItemViewHolder holder) {
        holder.getLine().setVisibility(View.VISIBLE);
        holder.itemView.setBackgroundColor(holder.itemView.getContext().getResources().getColor(R.color.item_list_people_selected));
    }
}
