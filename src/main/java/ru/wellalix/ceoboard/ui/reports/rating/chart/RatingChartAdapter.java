/*
 * Feeds a RecyclerView with one header row followed by one row per rating value, each showing a
 * position, a formatted value, a position-change trend and an animated chart. setListWithChapter
 * finds the largest absolute value across both periods, stores the chapter and starts an
 * asynchronous sort by sum or by name; the sorted copy replaces the list and the rows rebind.
 * Header clicks flip the sort direction or toggle which periods (current, previous or both) are
 * shown. Every header bind writes these flags into a "SETUP" bundle in the fragment's arguments,
 * and a new adapter for that fragment restores them in its constructor. Chart start positions
 * reported by each row are kept by adapter position and handed back on the next bind.
 */
package ru.wellalix.ceoboard.ui.reports.rating.chart;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import ru.wellalix.ceoboard.R;
import ru.wellalix.ceoboard.models.entity.rating.RatingChapter;
import ru.wellalix.ceoboard.models.entity.rating.RatingValues;
import ru.wellalix.ceoboard.ui.abstracts.adapters.BaseAdapter;
import ru.wellalix.ceoboard.ui.reports.ReportsUtils;
import ru.wellalix.ceoboard.ui.reports.rating.view.RatingChartLayout;
import ru.wellalix.mmchartlibrary.CeoRatingChart;

/**
 * The adapter is itself the click listener for all four header controls; onClick tells them apart
 * by comparing the clicked view with holderHeader's views.
 */
public class RatingChartAdapter extends BaseAdapter<RatingValues, RatingChartAdapter.RatingChartAdapterViewHolder>
        implements View.OnClickListener {

    private static final int VIEW_TYPE_HEADER = 6;
    private static final int VIEW_TYPE_CONTENT = 0;
    /**
     * Each sort kind keeps its own direction flag, so switching between sum and name sorting keeps
     * each one's last direction. For sums, true orders ascending; for names, true reverses the
     * natural order.
     */
    private boolean isSortSumUp;

    private boolean isSortNameUp;

    /**
     * The sort kind is encoded as a boolean so it fits in the bundle: true is SUM, false is NAME.
     * setSort takes the same encoding.
     */
    public boolean getSort() {
        return sort == Sort.SUM;
    }

    public void setSort(boolean isSum) {
        if(isSum)
            sort = Sort.SUM;
        else
            sort = Sort.NAME;
    }

    /**
     * Chooses the comparator used by setListWithChapter and by the header. The constructor
     * defaults it to SUM unless a saved bundle overrides it.
     */
    private Sort sort;

    /**
     * Holder of the header row from the last bind with a chapter set. onClick reads its views, and
     * the click listeners exist only after that bind.
     */
    private RatingChartAdapterViewHolder holderHeader;

    /**
     * Both true shows the current value with delta and percent; with only one true, a row shows
     * that period's value alone. The click handlers and selectLast/selectNow keep at least one of
     * them true.
     */
    private boolean isSelectLast;
    private boolean isSelectNow;

    /**
     * Keys of the nested bundle that is stored under "SETUP" in the fragment's arguments.
     */
    public static final String IS_SORT_SUM_UP_ = "isSortSumUp";
    public static final String IS_SORT_NAME_UP_ = "isSortNameUp";
    public static final String IS_SORT = "IS_SORT";
    public static final String IS_SELECT_LAST_ = "isSelectLast";
    public static final String IS_SELECT_NOW_ = "isSelectNow";

    /**
     * Builds a fresh bundle of the display and sort flags. When the fragment has no arguments
     * bundle, nothing is saved and the constructor will not restore this state later. Called from
     * the constructor and on every header bind.
     */
    private void setArg(){
        Bundle bundle = new Bundle();
        bundle.putBoolean(IS_SELECT_LAST_,isSelectLast);
        bundle.putBoolean(IS_SELECT_NOW_,isSelectNow);
        bundle.putBoolean(IS_SORT_SUM_UP_,isSortSumUp);
        bundle.putBoolean(IS_SORT_NAME_UP_,isSortNameUp);
        bundle.putBoolean(IS_SORT,getSort());
        if(fragment.getArguments() != null)
            fragment.getArguments().putBundle("SETUP",bundle);
    }

    /**
     * Chart start positions keyed by adapter position, filled by pushData and read back in
     * onBindViewHolder. Because keys are positions, after a re-sort an entry applies to whichever
     * item now sits at that position.
     */
    private HashMap<Integer,Store> hashStore;

    /**
     * Holds the pair of floats a row's chart reports through OnStoreListener.pushData.
     */
    private class Store{
        public float xfirst = 0.0f;
        public float xTwo = 0.0f;
        public Store(float xfirst, float xTwo){
            this.xfirst = xfirst;
            this.xTwo = xTwo;
        }
    }

    private enum Sort{
        SUM,
        NAME
    }

    private final Context mContext;
    private final Fragment fragment;
    private RatingChapter ratingChapter;
    /**
     * Largest absolute current or previous value in the list, passed to every row's chart so all
     * charts share one scale. It is reset to 0 for each new list.
     */
    private double maxValue = 0;
    private final int trend_up;
    private final int trend_down;
    private final int md_grey_600;
    DecimalFormat df2 = new DecimalFormat("#.##");
    DecimalFormat df1 = new DecimalFormat("#.#");

    private DecimalFormat dfValue = new DecimalFormat("###,###,###");


    /**
     * Sets the defaults: sum sort with larger sums first, names in natural order, and both periods
     * shown. A "SETUP" bundle in the fragment's arguments overrides them, and setArg writes the
     * result back. The fragment must be non-null, since its arguments are read here.
     */
    public RatingChartAdapter(OnItemClickListener<RatingValues> listener,
                              Context context,Fragment fragment) {
        super(listener);
        hashStore = new HashMap<>();
        // Replaces the locale's grouping character with a space for dfValue, so 1234567 formats as
        // "1 234 567".
        DecimalFormatSymbols dfs = new DecimalFormatSymbols();
        dfs.setGroupingSeparator(' ');
        dfValue.setDecimalFormatSymbols(dfs);
        isSortSumUp = false;
        isSortNameUp = false;
        sort = Sort.SUM;
        isSelectLast = true;
        isSelectNow = true;
        mContext = context;
        this.fragment = fragment;
        if(this.fragment.getArguments() != null){
            Bundle bundle = this.fragment.getArguments().getBundle("SETUP");
            if(bundle != null) {
                isSelectLast = bundle.getBoolean(IS_SELECT_LAST_);
                isSelectNow = bundle.getBoolean(IS_SELECT_NOW_);
                isSortSumUp = bundle.getBoolean(IS_SORT_SUM_UP_);
                isSortNameUp = bundle.getBoolean(IS_SORT_NAME_UP_);
                // The stored boolean restores SUM when true and NAME when false.
                setSort(bundle.getBoolean(IS_SORT));
            }
        }

        trend_up = context.getResources().getColor(R.color.trend_up);
        trend_down = context.getResources().getColor(R.color.trend_down);
        md_grey_600 = context.getResources().getColor(R.color.md_grey_600);
        setArg();
    }

    @Override
    public RatingChartAdapter.RatingChartAdapterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RatingChartAdapterViewHolder holder;
        if (viewType == VIEW_TYPE_HEADER) {
            View root = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.rating_item_header, parent, false);
            holder = new RatingChartAdapterViewHolder(root, true);
        } else {
            View root = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_rating_chart, parent, false);
            holder = new RatingChartAdapterViewHolder(root, false);
        }
        return holder;
    }

    // position 0 is the header, so items are shifted by one
    private RatingValues getItem(int position) {
        return mList.get(position - 1);
    }


    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return VIEW_TYPE_HEADER;
        }
        return VIEW_TYPE_CONTENT;
    }
    @Override
    public int getItemCount() {
        // No list yet gives 0 rows and an empty list gives 1 row, the header only. Otherwise there
        // is one header plus one row per item, so 5 values give 6 rows.
        return mList == null ? 0 : mList.size() == 0 ? 1 : mList.size() + 1;
    }



    @Override
    public void onBindViewHolder(RatingChartAdapterViewHolder holder, final int position) {

        if (position == 0) {
            setArg();
            if(ratingChapter != null){
                String sum_last = ratingChapter.getTitle_previous();
                // Titles get one space on each side before display.
                sum_last = " " + sum_last + " ";
                holder.rating_click_last_text.setText(sum_last);
                String sum_now = ratingChapter.getTitle_current();
                sum_now = " " + sum_now + " ";
                holder.rating_click_now_text.setText(sum_now);
                // Remembered so that onClick can compare the clicked view with this holder's
                // controls and restyle them.
                holderHeader = holder;
                initHolderHeader(holder);
                holder.rating_click_last.setOnClickListener(this);
                holder.rating_click_last.setVisibility(View.VISIBLE);
                holder.rating_click_now.setOnClickListener(this);
                holder.rating_click_now.setVisibility(View.VISIBLE);
                holder.rating_chart_click_sort_name.setOnClickListener(this);
                holder.rating_chart_click_sort_name.setVisibility(View.VISIBLE);
                holder.rating_chart_click_sort_sum.setOnClickListener(this);
                holder.rating_chart_click_sort_sum.setVisibility(View.VISIBLE);
            }
        }
        else{

                // Content rows map adapter position p to list index p-1, because the header takes
                // position 0.
                RatingValues item = getItem(position);
                // Stored so the chart's pushData callback files its positions under this row's
                // adapter position.
                holder.positionHolder = position;

                holder.mDescription.setText(item.toString());
                // Shows the rounded current position, then the scale text: position 3.0 with scale
                // "A" gives "3. A".
                String partner = String.valueOf(Math.round(item.getPosnow()))
                        + ". "
                        + item.getScale();
                holder.mPartner.setText(partner);

                // Shows the current period's value unless only the previous one is selected. The
                // value is rounded, then grouped, so 1234.6 shows as "1 235".
                if(isSelectNow)
                    holder.valueNow.setText(dfValue.format(Math.round(item.getValuenow()))
                    );
                else
                    holder.valueNow.setText(dfValue.format(Math.round(item.getValuelast()))
                    );

                holder.valueNow2.setText("");

                // Previous position minus current position, so moving up the rating is positive:
                // going from 5th to 2nd gives 3, shown in the trend_up color with the up icon.
                int trend = (int)(item.getPoslast() - item.getPosnow());
                if(trend > 0){
                    setVisibleValue(holder, View.VISIBLE);
                    holder.trend.setTextColor(mContext.getResources().getColor(R.color.trend_up));
                    holder.trend.setText(String.valueOf(trend));
                    holder.ic_trend.setBackgroundResource(R.drawable.trend_up_svg);
                    holder.delta.setTextColor(mContext.getResources().getColor(R.color.trend_up));
                    holder.percent.setTextColor(mContext.getResources().getColor(R.color.trend_up));
                }
                if(trend < 0){
                    setVisibleValue(holder, View.VISIBLE);
                    holder.trend.setTextColor(mContext.getResources().getColor(R.color.trend_down));
                    holder.trend.setText(String.valueOf(trend));
                    holder.ic_trend.setBackgroundResource(R.drawable.trend_down_svg);
                    holder.delta.setTextColor(mContext.getResources().getColor(R.color.trend_down));
                    holder.percent.setTextColor(mContext.getResources().getColor(R.color.trend_down));


                }

                // With no position change, the trend, its icon and the main value are hidden, and
                // the value moves to valueNow2.
                if(trend == 0) {
                    setVisibleValue(holder, View.INVISIBLE);
                    holder.delta.setTextColor(mContext.getResources().getColor(R.color.md_grey_600));
                    holder.percent.setTextColor(mContext.getResources().getColor(R.color.md_grey_600));

                    if(isSelectNow)
                        holder.valueNow2.setText(dfValue.format(Math.round(item.getValuenow())));
                    else
                        holder.valueNow2.setText(dfValue.format(Math.round(item.getValuelast())));
                }

                // Runs after the trend branches, so the item's result flag alone sets the final
                // color of delta and percent.
                if(item.getResult()){
                    holder.delta.setTextColor(mContext.getResources().getColor(R.color.trend_up));
                    holder.percent.setTextColor(mContext.getResources().getColor(R.color.trend_up));
                }
                else{
                    holder.delta.setTextColor(mContext.getResources().getColor(R.color.trend_down));
                    holder.percent.setTextColor(mContext.getResources().getColor(R.color.trend_down));
                }

                // Delta is the current value minus the previous value, formatted by
                // ReportsUtils.formatAbsValue.
                holder.delta.setText(
                        ReportsUtils.formatAbsValue(item.getValuenow() - item.getValuelast())
                );
                // Percent change relative to the previous value: 150 after 120 gives 25 before
                // formatting. A previous value of 0 would divide by zero, so only "%" is shown
                // then.
                String percent = item.getValuelast() != 0 ?
                        ReportsUtils.formatAbsValue((item.getValuenow() - item.getValuelast())*100.0/item.getValuelast()) + "%" :
                        "%";
                holder.percent.setText(percent);

                // When only one period is selected, the comparison fields are hidden and that
                // period's value moves to valueNow2. This overrides what the trend branches set
                // above.
                if(isSelectNow && isSelectLast) {
                    holder.delta.setVisibility(View.VISIBLE);
                    holder.percent.setVisibility(View.VISIBLE);
                }
                else{
                    holder.valueNow.setText("");
                    if(isSelectNow)
                        holder.valueNow2.setText(dfValue.format(Math.round(item.getValuenow())));
                    else
                        holder.valueNow2.setText(dfValue.format(Math.round(item.getValuelast())));
                    holder.trend.setVisibility(View.INVISIBLE);
                    holder.ic_trend.setVisibility(View.INVISIBLE);
                    holder.delta.setVisibility(View.INVISIBLE);
                    holder.percent.setVisibility(View.INVISIBLE);
                }

                // The chart is configured with the selection, the shared maxValue and the
                // chapter's three norms. It reads ratingChapter, which setListWithChapter assigns
                // before starting the sort that refreshes the rows.
                holder.mRatingChart.setIsSelectNow(isSelectNow);
                holder.mRatingChart.setIsSelectLast(isSelectLast);

                holder.mRatingChart.setMaxValue(maxValue);
                holder.mRatingChart.setNorm1(ratingChapter.getNorm1());
                holder.mRatingChart.setNorm2(ratingChapter.getNorm2());
                holder.mRatingChart.setNorm3(ratingChapter.getNorm3());
                // When this position has saved start positions, the chart receives them before
                // restart so it continues from there.
                if(hashStore.get(position) != null){
                    holder.mRatingChart.setOldPosition
                            (hashStore.get(position).xfirst,
                                    hashStore.get(position).xTwo);
                }
                holder.mRatingChart.setValuenow(item.getValuenow());
                holder.mRatingChart.setValuelast(item.getValuelast());
                // restart comes last, so it runs with every value above already applied.
                holder.mRatingChart.restart();

        }

    }

    /**
     * Shows or hides the trend number, its icon and the main value together.
     */
    private void setVisibleValue(RatingChartAdapterViewHolder holder, int visibleValue) {
        holder.trend.setVisibility(visibleValue);
        holder.ic_trend.setVisibility(visibleValue);
        holder.valueNow.setVisibility(visibleValue);
    }

    public void setListWithChapter(List<RatingValues> listWithChapter,
                                   RatingChapter ratingChapter) {
        maxValue = 0;
        // The adapter keeps the given list until a sort replaces it with a sorted copy, so the
        // caller's list is not reordered. The list must be non-null because it is iterated here.
        this.mList = listWithChapter;
        // Scans both periods of every item for the largest absolute value; values 80 and -120 give
        // a maxValue of 120.
        for(RatingValues c : mList){
            if(Math.abs(c.getValuenow())>maxValue){
                maxValue = Math.abs(c.getValuenow());
            }
            if(Math.abs(c.getValuelast())>maxValue){
                maxValue = Math.abs(c.getValuelast());
            }
        }
        this.ratingChapter = ratingChapter;
        // Sorts with the current kind and that kind's saved direction. The rows refresh only when
        // the asynchronous sort delivers its copy.
        if(sort == Sort.SUM)
        sortBySum(isSortSumUp);
        else
        sortByName(isSortNameUp);
    }


    /**
     * With vector true, rows are ordered by ascending current value; with false, by descending
     * value. Equal values are ordered by current position against the value order, so with false
     * the lower position number comes first.
     */
    public void sortBySum(final boolean vector){
        // A copy of the list is sorted on the io scheduler. The adapter takes it and is refreshed
        // on the main thread once the sort completes, and a failure is only logged.
        Observable.just(new ArrayList<>(mList))
                .doOnNext(ratingValues -> {
                    Collections.sort(ratingValues, (lhs, rhs) -> {
                        int res = 0;
                        if( lhs.getValuenow() > rhs.getValuenow()) {
                            res =  vector ? 1 : -1;
                        }
                        else if( lhs.getValuenow() < rhs.getValuenow()) {
                            res =  vector ? -1 : 1;
                        }
                        else {
                            // equal sums are ordered by current position
                            if (lhs.getPosnow() > rhs.getPosnow()) {
                                res = vector ? -1 : 1;
                            }
                            else if (lhs.getPosnow() < rhs.getPosnow()) {
                                res = vector ? 1 : -1;
                            }
                            else
                                res =  0;
                        }
                        return  res;
                    });
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        list -> {
                            // The sorted copy replaces mList on the main thread, where binding
                            // also happens.
                            mList = list;
                            notifyDataSetChanged();
                        },
                        e -> Log.e("CEO", "Error in progress sort"));
    }

    /**
     * Uses the same pipeline as sortBySum, comparing scale text: vector false gives natural order
     * and true reverses it. This method also calls notifyDataSetChanged at once, before the sorted
     * copy arrives.
     */
    public void sortByName(final boolean vector){
        Observable.just(new ArrayList<>(mList))
                .doOnNext(ratingValues -> {
                    Collections.sort(ratingValues, (lhs, rhs) -> {
                        // String.compareTo is case-sensitive and compares character codes, so "Z"
                        // sorts before "a".
                        int res = lhs.getScale().compareTo(rhs.getScale());
                        if(vector)
                            res *=-1;
                        return res;
                    });
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        list -> {
                            mList = list;
                            notifyDataSetChanged();
                        },
                        e -> Log.e("CEO", "Error in progress sort"));
        notifyDataSetChanged();
    }

    /**
     * Sets whether the previous period is shown. Turning it on leaves isSelectNow as it is;
     * turning it off forces isSelectNow to true. An input equal to the current flag changes
     * nothing, but the list rebinds in every case.
     */
    public void selectLast(boolean isSelectLastNew){
        if(isSelectLast != isSelectLastNew
                && isSelectLast == false) {
            if(isSelectNow){
                 isSelectNow = true;
                 isSelectLast = true;
            }
            else{
                 isSelectNow = false;
                 isSelectLast = true;
            }
        }
        else if (isSelectLast != isSelectLastNew){
            if(isSelectNow){
                 isSelectNow = true;
                 isSelectLast = false;
            }
            else{
                 isSelectNow = true;
                 isSelectLast = false;
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Mirror of selectLast. Turning the current period on leaves isSelectLast as it is; turning it
     * off forces isSelectLast to true; the list always rebinds.
     */
    public void selectNow(boolean isSelectNowNew){
        if(isSelectNow != isSelectNowNew
                && isSelectNow == false) {
            if(isSelectLast){
                isSelectNow = true;
                isSelectLast = true;
            }
            else{
                isSelectNow = true;
                isSelectLast = false;
            }
        }
        else if (isSelectNow != isSelectNowNew){
            if(isSelectLast){
                isSelectNow = false;
                isSelectLast = true;
            }
            else{
                isSelectNow = false;
                isSelectLast = true;
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public void onClick(View view) {
        if (view == holderHeader.rating_chart_click_sort_sum) {
            // Clicking the active sort kind flips its direction. Clicking the other kind switches
            // to it and keeps that kind's last direction; the labels update when the header
            // rebinds through initHolderHeader.
            if(sort == Sort.SUM)
                isSortSumUp = !isSortSumUp;
            else
                sort = Sort.SUM;
            sortBySum(isSortSumUp);
        }
        else if (view == holderHeader.rating_chart_click_sort_name) {

            if(sort == Sort.NAME)
                isSortNameUp = !isSortNameUp;
            else
                sort = Sort.NAME;
            sortByName(isSortNameUp);
        }

        else if (view == holderHeader.rating_click_last) {
                // The flag is flipped and its button restyled here first. If both periods end up
                // off, the current period is switched back on. selectLast then receives the flag's
                // own value, so it changes nothing and only rebinds.
                isSelectLast = !isSelectLast;
                if(isSelectLast) {
                    holderHeader.rating_click_last.setBackgroundResource
                            (R.drawable.rating_last_active);
                    holderHeader.rating_click_last_text.setTextColor
                            (mContext.getResources().
                                    getColor(R.color.md_white_1000));
                }
                else{
                    holderHeader.rating_click_last.setBackgroundResource
                            (R.drawable.rating_last_not_active);
                    holderHeader.rating_click_last_text.setTextColor
                            (mContext.getResources().
                                    getColor(R.color.md_grey_400));
                }
                if(!isSelectNow && !isSelectLast) {
                    isSelectNow = !isSelectNow;
                    holderHeader.rating_click_now.setBackgroundResource
                            (R.drawable.rating_now_active);
                    holderHeader.rating_click_now_text.setTextColor
                            (mContext.getResources().
                                    getColor(R.color.md_white_1000));
                }
                selectLast(isSelectLast);
        }
        else if (view == holderHeader.rating_click_now) {
                // Same pattern as for the previous-period button: if both periods end up off, the
                // previous period is switched back on, and selectNow then only rebinds.
                isSelectNow = !isSelectNow;
                if(isSelectNow){
                    holderHeader.rating_click_now.setBackgroundResource
                            (R.drawable.rating_now_active);
                    holderHeader.rating_click_now_text.setTextColor
                            (mContext.getResources().
                                    getColor(R.color.md_white_1000));
                }
                else{
                    holderHeader.rating_click_now.setBackgroundResource
                            (R.drawable.rating_now_not_active);
                    holderHeader.rating_click_now_text.setTextColor
                            (mContext.getResources().
                                    getColor(R.color.md_blue_600));
                }
                if(!isSelectNow && !isSelectLast) {
                    isSelectLast = !isSelectLast;
                    holderHeader.rating_click_last.setBackgroundResource
                            (R.drawable.rating_last_active);
                    holderHeader.rating_click_last_text.setTextColor
                            (mContext.getResources().
                                    getColor(R.color.md_white_1000));
                }
                selectNow(isSelectNow);
        }
    }

    /**
     * Restyles the header from the flags. The active sort label gets md_blue_600 and the other
     * gets md_blue_200, each label shows its direction, and the period buttons get active or
     * inactive backgrounds and text colors.
     */
    private void initHolderHeader(RatingChartAdapterViewHolder holder){
        if(sort == Sort.SUM)
        holder.changeSort(R.color.md_blue_600,R.color.md_blue_200);
        else
        holder.changeSort(R.color.md_blue_200,R.color.md_blue_600);

        if(isSortSumUp)
            holder.rating_chart_text_sort_sum.setText(R.string.rating_chart_sort_up);
        else
            holder.rating_chart_text_sort_sum.setText(R.string.rating_chart_sort_down);
        if(isSortNameUp)
            holder.rating_chart_text_sort_name.setText(R.string.rating_chart_sort_name_up);
        else
            holder.rating_chart_text_sort_name.setText(R.string.rating_chart_sort_name_down);

        if(isSelectLast) {
            holder.rating_click_last.setBackgroundResource
                    (R.drawable.rating_last_active);
            holder.rating_click_last_text.setTextColor
                    (mContext.getResources().
                            getColor(R.color.md_white_1000));
        }
        else{
            holder.rating_click_last.setBackgroundResource
                    (R.drawable.rating_last_not_active);
            holder.rating_click_last_text.setTextColor
                    (mContext.getResources().
                            getColor(R.color.md_grey_400));
        }
        if(!isSelectNow && !isSelectLast) {
            holder.rating_click_now.setBackgroundResource
                    (R.drawable.rating_now_active);
            holder.rating_click_now_text.setTextColor
                    (mContext.getResources().
                            getColor(R.color.md_white_1000));
        }

        if(isSelectNow){
            holder.rating_click_now.setBackgroundResource
                    (R.drawable.rating_now_active);
            holder.rating_click_now_text.setTextColor
                    (mContext.getResources().
                            getColor(R.color.md_white_1000));
        }
        else{
            holder.rating_click_now.setBackgroundResource
                    (R.drawable.rating_now_not_active);
            holder.rating_click_now_text.setTextColor
                    (mContext.getResources().
                            getColor(R.color.md_blue_600));
        }
        if(!isSelectNow && !isSelectLast) {
            holder.rating_click_last.setBackgroundResource
                    (R.drawable.rating_last_active);
            holder.rating_click_last_text.setTextColor
                    (mContext.getResources().
                            getColor(R.color.md_white_1000));
        }
    }

        /**
         * One holder class serves both row kinds; the isHeader flag decides which view fields are
         * looked up. It also receives the chart's callbacks as OnClickNextListener and
         * OnStoreListener.
         */
        public class RatingChartAdapterViewHolder
            extends RecyclerView.ViewHolder
            implements CeoRatingChart.OnClickNextListener,RatingChartLayout.OnStoreListener {

        /**
         * Adapter position of the last bound content row. pushData stores positions only when this
         * is above -1.
         */
        int positionHolder;

        TextView mDescription;
        RatingChartLayout mRatingChart;
        TextView mPartner;
        TextView valueNow;
        TextView valueNow2;
        TextView trend;
        ImageView ic_trend;
        TextView delta;
        TextView percent;


        TextView rating_click_last_text;
        FrameLayout rating_click_last;
        TextView rating_click_now_text;
        FrameLayout rating_click_now;
        TextView rating_chart_text_sort_sum;
        LinearLayout rating_chart_click_sort_sum;
        TextView rating_chart_text_sort_name;
        LinearLayout rating_chart_click_sort_name;

        public RatingChartAdapterViewHolder(View itemView,boolean isHeader) {
            super(itemView);

            if(isHeader == false) {
                mDescription = (TextView) itemView.findViewById(R.id.rating_description);
                mRatingChart = (RatingChartLayout) itemView.findViewById(R.id.rating_chart);
                // Registers this holder so that the chart reports its start positions through
                // pushData.
                mRatingChart.setOnStoreListener(this);
                mPartner = (TextView) itemView.findViewById(R.id.item_rating_index_name);
                valueNow = (TextView) itemView.findViewById(R.id.item_rating_index_value_now);
                valueNow2 = (TextView) itemView.findViewById(R.id.item_rating_index_value_now2);
                trend = (TextView) itemView.findViewById(R.id.item_rating_index_up);
                ic_trend = (ImageView) itemView.findViewById(R.id.item_rating_index_ic_trend);
                delta = (TextView) itemView.findViewById(R.id.item_rating_chart_delta);
                percent = (TextView) itemView.findViewById(R.id.item_rating_chart_percent);
            }else{
                rating_click_last_text = (TextView)
                        itemView.findViewById(R.id.rating_click_last_text);
                rating_click_last = (FrameLayout)
                        itemView.findViewById(R.id.rating_click_last);
                rating_click_now_text = (TextView)
                        itemView.findViewById(R.id.rating_click_now_text);
                rating_click_now = (FrameLayout)
                        itemView.findViewById(R.id.rating_click_now);
                rating_chart_text_sort_sum = (TextView)
                        itemView.findViewById(R.id.rating_chart_text_sort_sum);
                rating_chart_click_sort_sum = (LinearLayout)
                        itemView.findViewById(R.id.rating_chart_click_sort_sum);
                rating_chart_text_sort_name = (TextView)
                        itemView.findViewById(R.id.rating_chart_text_sort_name);
                rating_chart_click_sort_name = (LinearLayout)
                        itemView.findViewById(R.id.rating_chart_click_sort_name);

            }
        }

        /**
         * Colors the sum label with the first color resource and the name label with the second.
         * It works only on a header holder, since content holders leave these labels null.
         */
        public void changeSort(int actColor,int negColor){
            rating_chart_text_sort_sum.setTextColor
                    (mContext.getResources().
                            getColor(actColor));
            rating_chart_text_sort_name.setTextColor
                    (mContext.getResources().
                            getColor(negColor));
        }

        @Override
        public void nextValue(String delta, String percent, int trend_color) {
            this.delta.setText(delta);
            this.delta.setTextColor(trend_color);
            this.percent.setText(percent);
            this.percent.setTextColor(trend_color);
        }

        @Override
        public void pushData(float firstStart, float twoStart) {
            if(positionHolder > -1)
            hashStore.put(positionHolder,new Store(firstStart,twoStart));
        }


        @Override
        public void nextValue(double nextNow, double nextValue) {
            delta.setText(ReportsUtils.formatAbsValue(nextNow - nextValue));
            percent.setText(nextValue!=0 ?
                    ReportsUtils.formatAbsValue((nextNow - nextValue)*100.0/nextValue) + "%" :
                    "%");
        }
    }


}
