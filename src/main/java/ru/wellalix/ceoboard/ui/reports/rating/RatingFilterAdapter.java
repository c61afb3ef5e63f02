/*
 * Lists rating filter items in a RecyclerView, each row showing the item's name. A row is drawn as
 * selected or unselected through the two hooks that the SelectableAdapter base requires. Selection
 * is shown both by the row's background color and by the visibility of a marker view that the view
 * holder keeps.
 */
package ru.wellalix.ceoboard.ui.reports.rating;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ru.wellalix.ceoboard.R;
import ru.wellalix.ceoboard.ui.abstracts.SelectableAdapter;
import ru.wellalix.ceoboard.ui.abstracts.adapters.BaseAdapter;

public class RatingFilterAdapter extends SelectableAdapter<RatingFilterItem, RatingFilterAdapter.RatingFilterViewHolder> {

    public RatingFilterAdapter(BaseAdapter.OnItemClickListener<RatingFilterItem> listener) {
        super(listener);
    }

    @Override
    public RatingFilterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with a null root means the layout's own root layout parameters are not
        // resolved against the parent.
        View view = View.inflate(parent.getContext(), R.layout.spinner_item, null);
        return new RatingFilterViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RatingFilterViewHolder holder, int position) {
        // The base class binding runs first. Only the title text is set here, from the item at the
        // same position in mList.
        super.onBindViewHolder(holder, position);
        RatingFilterItem item = mList.get(position);

        holder.tvTitle.setText(item.getName());
    }

    static class RatingFilterViewHolder extends RecyclerView.ViewHolder {
        private final View vSelected;
        private final TextView tvTitle;

        public RatingFilterViewHolder(View itemView) {
            super(itemView);
            vSelected = itemView.findViewById(R.id.vSelected);
            tvTitle = (TextView) itemView.findViewById(R.id.tvTitle);
        }

        public View getSelected() {
            return vSelected;
        }
    }

    @Override
    protected void drawItemAsUnselected(RatingFilterViewHolder holder) {
        holder.itemView.setBackgroundColor(holder.itemView.getContext().getResources().getColor(R.color.white));
        // INVISIBLE rather than GONE keeps the space the marker takes in the row layout, in both
        // states.
        holder.getSelected().setVisibility(View.INVISIBLE);
    }

    @Override
    protected void drawItemAsSelected(RatingFilterViewHolder holder) {
        holder.itemView.setBackgroundColor(holder.itemView.getContext().getResources().getColor(R.color.item_list_people_selected));
        holder.getSelected().setVisibility(View.VISIBLE);
    }
}
