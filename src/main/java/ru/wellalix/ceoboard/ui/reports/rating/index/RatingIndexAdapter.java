/*
 * Feeds a RecyclerView with one header row at position 0, followed by one row per RatingValues.
 * Each data row shows a rank, a trend and an index bar chart, all scaled by 1000 against the
 * largest index seen. The sort mode (sum or name) and each mode's direction live in fields. The
 * constructor restores them from a "SETUP" bundle inside the fragment's arguments, and setArg
 * writes them back. setListWithChapter stores and sorts the data. Header clicks re-sort it.
 * Positions that the charts report through pushData are kept per adapter position, so a rebound
 * chart can start from its last value.
 */
package ru.wellalix.ceoboard.ui.reports.rating.index;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import ru.wellalix.ceoboard.R;
import ru.wellalix.ceoboard.models.entity.rating.RatingChapter;
import ru.wellalix.ceoboard.models.entity.rating.RatingValues;
import ru.wellalix.ceoboard.ui.abstracts.adapters.BaseAdapter;
import ru.wellalix.ceoboard.ui.reports.rating.view.RatingIndexLayout;

/**
 * Serves as both the adapter and the click listener for the header's two sort buttons; those
 * buttons are identified through holderHeader.
 */
public class RatingIndexAdapter extends BaseAdapter<RatingValues, RatingIndexAdapter.RatingIndexAdapterViewHolder>
        implements View.OnClickListener {
    public static final String IS_SORT_SUM_UP_ = "isSortSumUp";
    public static final String IS_SORT_NAME_UP_ = "isSortNameUp";
    public static final String IS_SORT = "IS_SORT";
    private static final int VIEW_TYPE_CONTENT = 0;
    /**
     * The only requirement on this value is that it differs from VIEW_TYPE_CONTENT, because
     * getItemViewType and onCreateViewHolder compare against it.
     */
    private static final int VIEW_TYPE_HEADER = 6;

    private final Context mContext;
    private final Fragment fragment;
    private RatingIndexAdapterViewHolder holderHeader;

    private RatingChapter ratingChapter;


    /**
     * Holds the largest index seen over every setListWithChapter call. It starts at 0 and is never
     * lowered, so a later, smaller list is still scaled against the old maximum.
     */
    private double maxValue = 0;
    private boolean isSortSumUp = false;
    private boolean isSortNameUp = false;

    private enum Sort {SUM, NAME}

    private Sort sort = Sort.SUM;


    /**
     * Maps an adapter position to the last value its chart pushed. The key counts the header, and
     * it is not remapped after a re-sort.
     */
    private HashMap<Integer, Float> hashStore = new HashMap<>();


    /**
     * Encodes the mode as a boolean for the IS_SORT bundle entry: true means SUM, false means
     * NAME.
     */
    public boolean getSort() {
        if (sort == Sort.SUM) return true;
        else return false;
    }

    public void setSort(boolean number) {
        if (number) sort = Sort.SUM;
        else sort = Sort.NAME;
    }


    public RatingIndexAdapter(OnItemClickListener<RatingValues> listener, Context context, Fragment fragment) {
        super(listener);
        mContext = context;
        this.fragment = fragment;
        // setArg below writes into the fragment's arguments unconditionally, so the fragment must
        // already carry an arguments Bundle even when it has no "SETUP" entry yet.
        if (fragment.getArguments() != null) {
            Bundle bundle = fragment.getArguments().getBundle("SETUP");
            if (bundle != null) {
                isSortSumUp = bundle.getBoolean(IS_SORT_SUM_UP_);
                isSortNameUp = bundle.getBoolean(IS_SORT_NAME_UP_);
                setSort(bundle.getBoolean(IS_SORT));
            }
        }

        setArg();
    }

    /**
     * Persists the current sort state under "SETUP" so that a new adapter built for the same
     * fragment restores it in its constructor.
     */
    private void setArg() {
        Bundle bundle = new Bundle();

        bundle.putBoolean(IS_SORT_SUM_UP_, isSortSumUp);
        bundle.putBoolean(IS_SORT_NAME_UP_, isSortNameUp);
        bundle.putBoolean(IS_SORT, getSort());

        fragment.getArguments().putBundle("SETUP", bundle);
    }

    /**
     * One holder class serves both row kinds. Only the view fields for its kind are looked up; the
     * rest stay null.
     */
    public class RatingIndexAdapterViewHolder extends RecyclerView.ViewHolder implements RatingIndexLayout.OnStoreListener {
        TextView mPartner;
        TextView mDescription;
        RatingIndexLayout mChart;
        TextView trend;
        TextView rating_index_index;
        ImageView ic_trend;

        View rating_view_center;

        TextView rating_click_last_text;
        FrameLayout rating_click_last;

        TextView rating_click_now_text;
        FrameLayout rating_click_now;

        TextView rating_chart_text_sort_sum;
        LinearLayout rating_chart_click_sort_sum;
        TextView rating_chart_text_sort_name;
        LinearLayout rating_chart_click_sort_name;

        /**
         * Set on each bind, so that pushData files the chart's value under the row's current
         * adapter position.
         */
        int positionHolder;

        public RatingIndexAdapterViewHolder(View itemView, boolean isHeader) {
            super(itemView);

            if (!isHeader) {
                mDescription = (TextView) itemView.findViewById(R.id.rating_description);
                mChart = (RatingIndexLayout) itemView.findViewById(R.id.rating_index);
                mChart.setOnStoreListener(this);
                mPartner = (TextView) itemView.findViewById(R.id.item_rating_index_name);
                trend = (TextView) itemView.findViewById(R.id.item_rating_index_up);
                rating_index_index = (TextView) itemView.findViewById(R.id.rating_index_index);
                ic_trend = (ImageView) itemView.findViewById(R.id.item_rating_index_ic_trend);
            } else {

                // The header layout's center view and "last" button are always hidden here;
                // onBindViewHolder makes only the "now" button and the sort buttons visible.
                rating_view_center = itemView.findViewById(R.id.rating_view_center);
                rating_view_center.setVisibility(View.GONE);

                rating_click_last_text = (TextView) itemView.findViewById(R.id.rating_click_last_text);
                rating_click_last = (FrameLayout) itemView.findViewById(R.id.rating_click_last);
                rating_click_last.setVisibility(View.GONE);

                rating_click_now_text = (TextView) itemView.findViewById(R.id.rating_click_now_text);
                rating_click_now = (FrameLayout) itemView.findViewById(R.id.rating_click_now);

                rating_chart_text_sort_sum = (TextView) itemView.findViewById(R.id.rating_chart_text_sort_sum);
                rating_chart_click_sort_sum = (LinearLayout) itemView.findViewById(R.id.rating_chart_click_sort_sum);

                rating_chart_text_sort_name = (TextView) itemView.findViewById(R.id.rating_chart_text_sort_name);
                rating_chart_click_sort_name = (LinearLayout) itemView.findViewById(R.id.rating_chart_click_sort_name);

            }
        }

        /**
         * Both arguments are color resource ids. The first colors the sum label and the second
         * colors the name label, so the active mode gets the darker shade.
         */
        public void changeSort(int actColor, int negColor) {
            rating_chart_text_sort_sum.setTextColor(mContext.getResources().getColor(actColor));
            rating_chart_text_sort_name.setTextColor(mContext.getResources().getColor(negColor));
        }

        @Override
        public void pushData(float firstStart, float twoStart) {
            // Only the second value is kept; restoring a chart later passes 0 as the first.
            hashStore.put(positionHolder, twoStart);
        }

        @Override
        public void nextValue(double nextNow, double nextValue) {

        }
    }

    @Override
    public RatingIndexAdapter.RatingIndexAdapterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
        RatingIndexAdapter.RatingIndexAdapterViewHolder holder;
        if (viewType == VIEW_TYPE_HEADER) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.rating_item_header, parent, false);
            holder = new RatingIndexAdapter.RatingIndexAdapterViewHolder(v, true);
            return holder;
        } else {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_rating_index, parent, false);
            holder = new RatingIndexAdapter.RatingIndexAdapterViewHolder(v, false);
            return holder;
        }
    }

    /**
     * Shifts by one because the header occupies position 0, so position 1 maps to list index 0.
     */
    private RatingValues getItem(int position) {
        return mList.get(position - 1);
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? VIEW_TYPE_HEADER : VIEW_TYPE_CONTENT;
    }


    @Override
    public int getItemCount() {
        // A null list gives 0 rows, with no header at all. An empty list gives the header alone (1
        // row). A list of 5 values gives 6 rows.
        return mList == null ? 0 : mList.size() == 0 ? 1 : mList.size() + 1;
    }

    @Override
    public void onBindViewHolder(RatingIndexAdapter.RatingIndexAdapterViewHolder holder, int position) {

        // The header is filled only once a chapter has arrived; before that it keeps its inflated
        // defaults.
        if (position == 0) {
            if (ratingChapter != null) {
                // Binding the header is where sort changes made in onClick reach the fragment
                // arguments, because each sort calls notifyDataSetChanged.
                setArg();
                String sum_now = ratingChapter.getTitle_current();
                sum_now = " " + sum_now + " ";
                holder.rating_click_now_text.setText(sum_now);
                // Kept so that onClick can tell which sort button was pressed.
                holderHeader = holder;
                initHolderHeader(holder);
                holder.rating_chart_click_sort_name.setOnClickListener(this);
                holder.rating_chart_click_sort_name.setVisibility(View.VISIBLE);
                holder.rating_chart_click_sort_sum.setOnClickListener(this);
                holder.rating_chart_click_sort_sum.setVisibility(View.VISIBLE);
                holder.rating_click_now.setVisibility(View.VISIBLE);
            }
        } else {
            RatingValues item = getItem(position);
            holder.positionHolder = position;

            // For example, posnow 3.0 and scale "X" give "3. X".
            String partner = String.valueOf(Math.round(item.getPosnow())) + ". " + item.getScale();
            holder.mPartner.setText(partner);

            // Positive means the rank number got smaller, that is, the row moved up. For example,
            // poslast 5 and posnow 2 give 3, shown in the up color. A negative value prints with
            // its minus sign.
            int trend = (int) (item.getPoslast() - item.getPosnow());

            if (trend > 0) {
                holder.ic_trend.setVisibility(View.VISIBLE);
                holder.trend.setTextColor(mContext.getResources().getColor(R.color.trend_up));
                holder.trend.setText(String.valueOf(trend));
                holder.ic_trend.setBackgroundResource(R.drawable.trend_up_svg);
            }

            if (trend < 0) {
                holder.ic_trend.setVisibility(View.VISIBLE);
                holder.trend.setTextColor(mContext.getResources().getColor(R.color.trend_down));
                holder.trend.setText(String.valueOf(trend));
                holder.ic_trend.setBackgroundResource(R.drawable.trend_down_svg);
            }


            if (trend == 0) {
                holder.trend.setText("");
                holder.ic_trend.setVisibility(View.GONE);
            }

            // Index values are shown multiplied by 1000 and rounded, so 0.4567 appears as 457.
            holder.rating_index_index.setText(String.valueOf(Math.round(item.getIndex() * 1000)));
            holder.mDescription.setText(item.toString());
            holder.mChart.setMaxValue(Math.round(maxValue * 1000));
            holder.mChart.setValuenow(Math.round(item.getIndex() * 1000));
            // The chart's maximum and its "last" value are both the scaled overall maximum, so
            // each bar is drawn relative to the best index.
            holder.mChart.setValuelast(Math.round(maxValue * 1000));

            // This restores a value saved by pushData for this position. Because the store is
            // keyed by position, after a re-sort the value may come from a different item.
            if (hashStore.get(position) != null) {
                holder.mChart.setOldPosition(0, hashStore.get(position));
            }

            holder.mChart.restart();

        }
    }

    /**
     * The active mode's label is drawn in md_blue_600 and the other label in md_blue_200. Each
     * label's text reflects its own direction flag, whether or not that mode is active.
     */
    private void initHolderHeader(RatingIndexAdapter.RatingIndexAdapterViewHolder holder) {
        if (sort == Sort.SUM) holder.changeSort(R.color.md_blue_600, R.color.md_blue_200);
        else holder.changeSort(R.color.md_blue_200, R.color.md_blue_600);
        if (isSortSumUp) holder.rating_chart_text_sort_sum.setText(R.string.rating_chart_sort_up);
        else holder.rating_chart_text_sort_sum.setText(R.string.rating_chart_sort_down);
        if (isSortNameUp) holder.rating_chart_text_sort_name.setText(R.string.rating_chart_sort_name_up);
        else holder.rating_chart_text_sort_name.setText(R.string.rating_chart_sort_name_down);
    }

    public void setListWithChapter(List<RatingValues> list, RatingChapter ratingChapter) {

        // The caller's list is kept by reference, so the sorts below reorder that same list in
        // place.
        mList = list;

        for (RatingValues c : mList) {
            if (c.getIndex() > maxValue) maxValue = c.getIndex();
        }

        this.ratingChapter = ratingChapter;

        // New data is sorted by whichever mode and direction are currently active, and the sort
        // also triggers the rebind.
        if (sort == Sort.SUM) sortBySum(isSortSumUp);
        else sortByName(isSortNameUp);

    }

    /**
     * When vector is true, rows go in ascending index order; when false, in descending index
     * order. Equal indexes are broken by posnow in the opposite sense: with vector false, the
     * lower posnow comes first. Rows that are equal on both keys compare as 0 and keep their
     * order.
     */
    public void sortBySum(final boolean vector) {
        Collections.sort(mList, (lhs, rhs) -> {
            int res = 0;
            if (lhs.getIndex() > rhs.getIndex()) res = vector ? 1 : -1;
            else if (lhs.getIndex() < rhs.getIndex()) res = vector ? -1 : 1;
            else if (lhs.getPosnow() > rhs.getPosnow()) res = vector ? -1 : 1;
            else if (lhs.getPosnow() < rhs.getPosnow()) res = vector ? 1 : -1;
            return res;
        });
        notifyDataSetChanged();
    }

    /**
     * Compares items by getScale. Unlike sortBySum, a true vector here reverses the natural order.
     */
    public void sortByName(final boolean vector) {
        Collections.sort(mList, (lhs, rhs) -> {
            int res = lhs.getScale().compareTo(rhs.getScale());
            if (vector) res = res * -1;
            return res;
        });

        notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        // holderHeader is always set at this point, because the listeners are attached only while
        // the header is bound.
        if (v == holderHeader.rating_chart_click_sort_sum) {
            // A tap on the active mode's button flips its direction. A tap on the other button
            // switches mode and keeps that mode's stored direction. For example, with SUM active
            // and isSortSumUp false, tapping sum sorts ascending, while tapping name switches to
            // NAME with isSortNameUp unchanged.
            if (sort == Sort.SUM) {
                isSortSumUp = isSortSumUp ? false : true;

            } else {
                sort = Sort.SUM;
            }
            sortBySum(isSortSumUp);
        } else if (v == holderHeader.rating_chart_click_sort_name) {
            if (sort == Sort.NAME) {
                isSortNameUp = isSortNameUp ? false : true;
            } else {
                sort = Sort.NAME;
            }
            sortByName(isSortNameUp);
        }
    }
}
