/*
 * Binds filter items into a RecyclerView list with selection styling, optional icons, counts and a
 * highlight for new items. Items named "Секция групп" are drawn unselected and made non-clickable,
 * and at position 4 such an item also gets a separate section layout. The three flags set by the
 * setters are read on each bind, so they take effect on the next redraw. When a FilterView is
 * attached through setFilterView, an item click hides that view after the base class has handled
 * the click.
 */
package ru.wellalix.ceoboard.ui.widget.filter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import ru.wellalix.ceoboard.R;
import ru.wellalix.ceoboard.ui.abstracts.SelectableAdapter;
import ru.wellalix.ceoboard.ui.abstracts.adapters.BaseAdapter;

public class FilterAdapter extends SelectableAdapter<FilterItem, FilterAdapter.FilterItemViewHolder> {
    private static final int GROUP_ITEM = 14;
    private static final int SECTION_ITEM = 12;
    /**
     * Set by FilterView.setFilterAdapter; it stays null when the adapter is used on its own, and
     * then clicks hide nothing.
     */
    FilterView filterView;
    Context context;
    private boolean iconEnabled = false;
    private boolean newEnabled = true;
    private boolean countEnabled = true;

    public FilterAdapter(BaseAdapter.OnItemClickListener<FilterItem> listener) {
        super(listener);
    }

    public FilterAdapter(BaseAdapter.OnItemClickListener<FilterItem> listener, Context context) {

        super(listener);
        this.context = context;
    }


    /**
     * These flags are read only in onBindViewHolder, so changing one after items are on screen
     * needs a rebind, such as notifyDataSetChanged, before it shows.
     */
    public void setIconEnabled(boolean iconEnabled) {
        this.iconEnabled = iconEnabled;
    }

    public void setNewEnabled(boolean newEnabled) {
        this.newEnabled = newEnabled;
    }

    public void setCountEnabled(boolean countEnabled) {
        this.countEnabled = countEnabled;
    }

    @Override
    public FilterItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View root;
        // Only SECTION_ITEM gets the section layout; every other view type, including the base
        // adapter's default, uses item_filter.
        if (viewType == SECTION_ITEM) root = inflater.inflate(R.layout.item_notifications_section, parent, false);
        else
            root = inflater.inflate(R.layout.item_filter, parent, false);

        return new FilterItemViewHolder(root);

    }

    @Override
    public void onBindViewHolder(FilterItemViewHolder holder, int position) {
        // The base bind runs first, so the section override below replaces whatever drawing it
        // applied for this holder.
        super.onBindViewHolder(holder, position);
        FilterItem item = getItemAt(position);
        // The name marks the section row at any position; it is styled unselected and made inert
        // even where getItemViewType gave it the normal layout.
        if (item.getName() != null && item.getName().equals("Секция групп")) {
            drawItemAsUnselected(holder);
            holder.parrentframe.setClickable(false);
            holder.parrentframe.setOnTouchListener(null);
        }

        // A null or empty name falls back to the item's string resource id.
        if (!TextUtils.isEmpty(item.getName()))
            holder.tvTitle.setText(item.getName());
        else
            holder.tvTitle.setText(item.getNameResId());

        if (iconEnabled) {
            holder.ivIcon.setVisibility(View.VISIBLE);
            holder.ivIcon.setImageResource(item.getIconRes());
        } else holder.ivIcon.setVisibility(View.GONE);

        if (countEnabled) {
            // A count of 0 hides the badge, while a count of 5 shows the text "5".
            if (item.getCount() != 0) {
                holder.tvCount.setVisibility(View.VISIBLE);
                holder.tvCount.setText(String.valueOf(item.getCount()));
            } else {
                holder.tvCount.setVisibility(View.GONE);
            }
        } else {
            holder.tvCount.setVisibility(View.GONE);
        }

        // Both branches set background and text color because holders are recycled; without the
        // else a reused holder would keep the new-item badge. This styling runs even when tvCount
        // is hidden.
        if (newEnabled && item.isNew()) {
            holder.tvCount.setBackgroundResource(R.drawable.item_filter_new_background);
            holder.tvCount.setTextColor(Color.WHITE);
        } else {
            holder.tvCount.setBackgroundColor(0);
            holder.tvCount.setTextColor(Color.BLACK);
        }

    }

    public void setFilterView(FilterView filterView) {
        this.filterView = filterView;
    }

    @Override
    protected void onItemClick(int position) {
        super.onItemClick(position);
        if (filterView != null) {
            filterView.hide();
        }
    }

    @Override
    protected void drawItemAsUnselected(FilterItemViewHolder holder) {
        holder.itemView.setBackgroundResource(R.drawable.my_ripple);
        holder.vSelected.setVisibility(View.INVISIBLE);

    }

    @Override
    protected void drawItemAsSelected(FilterItemViewHolder holder) {
        holder.itemView.setBackgroundColor(holder.itemView.getResources().getColor(R.color.item_list_people_selected));
        holder.vSelected.setVisibility(View.VISIBLE);
    }

    @Override
    public int getItemViewType(int position) {
        // Both the name and position 4 must match; the null check keeps equals from being called
        // on items without a name.
        if (getItemAt(position).getName() != null) if (getItemAt(position).getName().equals("Секция групп") && position == 4)
            return SECTION_ITEM;
        return super.getItemViewType(position);
    }

    /**
     * Holds the views both layouts look up by id; parrentframe is used to turn off clicks on the
     * section row.
     */
    public static class FilterItemViewHolder extends RecyclerView.ViewHolder {
        private final FrameLayout parrentframe;
        private final FrameLayout mainFrame;
        private final View vSelected;
        private final TextView tvTitle;
        private final TextView tvCount;
        private final ImageView ivIcon;

        public FilterItemViewHolder(View itemView) {
            super(itemView);
            parrentframe = (FrameLayout) itemView.findViewById(R.id.parrent_frame);
            mainFrame = (FrameLayout) itemView.findViewById(R.id.main_frame);
            vSelected = itemView.findViewById(R.id.vSelected);
            ivIcon = (ImageView) itemView.findViewById(R.id.ivIcon);
            tvTitle = (TextView) itemView.findViewById(R.id.tvTitle);
            tvCount = (TextView) itemView.findViewById(R.id.tvCount);

        }
    }
}
