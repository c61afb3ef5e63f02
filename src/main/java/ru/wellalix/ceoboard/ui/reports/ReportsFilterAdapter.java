/*
 * Displays report-type filter entries, each with the type's name and icon, a count badge and a
 * selection marker. SelectableAdapter provides the selection handling, and this class supplies the
 * row layout, the per-item content and the drawing for selected and unselected rows.
 */
package ru.wellalix.ceoboard.ui.reports;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import ru.wellalix.ceoboard.R;
import ru.wellalix.ceoboard.ui.abstracts.SelectableAdapter;
import ru.wellalix.ceoboard.ui.abstracts.adapters.BaseAdapter;

public class ReportsFilterAdapter extends SelectableAdapter<ReportsFilterItem, ReportsFilterAdapter.ReportsFilterViewHolder> {


    public ReportsFilterAdapter(BaseAdapter.OnItemClickListener<ReportsFilterItem> listener) {
        super(listener);
    }

    @Override
    public ReportsFilterAdapter.ReportsFilterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = View.inflate(parent.getContext(), R.layout.item_filter, null);
        return new ReportsFilterViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ReportsFilterViewHolder holder, int position) {
        // The parent bind runs first, then the row content is set.
        super.onBindViewHolder(holder, position);
        ReportsFilterItem item = mList.get(position);
        // An item without a report type shows an empty title and no icon. A zero icon resource
        // also clears the icon, so recycled rows show no stale image.
        if (item.getReportType() != null) {
            holder.tvTitle.setText(item.getReportType().getNameResId());
            if (item.getReportType().getIconRes() != 0) {
                holder.ivReportType.setImageResource(item.getReportType().getIconRes());
            } else {
                holder.ivReportType.setImageDrawable(null);
            }
        } else {
            holder.tvTitle.setText("");
            holder.ivReportType.setImageDrawable(null);
        }

        // Counts above 99 are capped for display: 150 shows "99+" and 99 shows "99".
        if (item.getCount() > 99) {
            holder.tvCount.setText("99+");
        } else {
            holder.tvCount.setText(String.valueOf(item.getCount()));
        }

        // New items get the badge background with white text. Other items get a transparent
        // background (color 0) and black text, which also resets a recycled row.
        if (item.isNew()) {
            holder.tvCount.setBackgroundResource(R.drawable.item_filter_new_background);
            holder.tvCount.setTextColor(0xffffffff); //#ffffffff
        } else {
            holder.tvCount.setBackgroundColor(0);
            holder.tvCount.setTextColor(0xff000000); //#ff000000
        }
    }

    @Override
    protected void drawItemAsUnselected(ReportsFilterViewHolder holder) {
        // Unselected rows get the ripple background and hide the marker; INVISIBLE keeps its space
        // so the row layout does not shift.
        holder.itemView.setBackgroundResource(R.drawable.my_ripple);
        holder.vSelected.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void drawItemAsSelected(ReportsFilterViewHolder holder) {
        // Selected rows use the highlight color and show the marker view.
        holder.itemView.setBackgroundColor(holder.itemView.getResources().getColor(R.color.item_list_people_selected));
        holder.vSelected.setVisibility(View.VISIBLE);
    }

    static class ReportsFilterViewHolder extends RecyclerView.ViewHolder {

        private final View vSelected;
        private final ImageView ivReportType;
        private final TextView tvTitle;
        private final TextView tvCount;

        public ReportsFilterViewHolder(View itemView) {
            super(itemView);
            vSelected = itemView.findViewById(R.id.vSelected);
            ivReportType = (ImageView) itemView.findViewById(R.id.ivReportType);
            tvTitle = (TextView) itemView.findViewById(R.id.tvTitle);
            tvCount = (TextView) itemView.findViewById(R.id.tvCount);
        }

    }
}
