/*
 * Shows a rating report as sortable lines in a RatingLinesAdapter, reusing RatingChartPresenter
 * and the RatingChartView contract. The sort mode and the direction flags for sum and name come
 * from the arguments in onCreate. onViewCreated builds the list, attaches the view to the
 * presenter and requests the data. Each delivery to displayData is stored, sorted in place and
 * converted to RatingLineElement rows with header titles. Header clicks change the sort state and
 * run the same path again, while clicks on the last and current columns only toggle the adapter's
 * column flags.
 */
package ru.wellalix.ceoboard.ui.reports.rating.fullscreen;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ru.wellalix.ceoboard.R;
import ru.wellalix.ceoboard.models.entity.rating.RatingChapter;
import ru.wellalix.ceoboard.models.entity.rating.RatingValues;
import ru.wellalix.ceoboard.ui.abstracts.BaseFragment;
import ru.wellalix.ceoboard.ui.reports.rating.chart.RatingChartPresenter;
import ru.wellalix.ceoboard.ui.reports.rating.chart.RatingChartView;
import ru.wellalix.chart.rating.RatingLineElement;

public class RatingFullScreenChartFragment extends BaseFragment implements RatingChartView,
        RatingLinesAdapter.RatingHeaderListener {

    public static final String ARG_SORT_FIELD = "ARG_SORT_FIELD";
    public static final String ARG_SORT_SUM_VECTOR = "ARG_SORT_SUM_VECTOR";
    public static final String ARG_SORT_NAME_VECTOR = "ARG_SORT_NAME_VECTOR";
    public static final String SORT_FIELD_SUM = "SORT_FIELD_SUM";
    public static final String SORT_FIELD_NAME = "SORT_FIELD_NAME";

    private SwipeRefreshLayout mSwipeRefreshLayout;
    private RecyclerView ratingRecyclerView;
    private RatingLinesAdapter adapter;

    private List<RatingValues> values;
    private RatingChapter ratingChapter;

    private RatingChartPresenter presenter;

    /**
     * Active sort mode, either SORT_SUM or SORT_NAME; the two direction flags are kept separately,
     * so switching modes keeps each mode's last direction.
     */
    private int sort = RatingChartView.SORT_SUM;
    private boolean sortSumVector;
    private boolean sortNameVector;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            String sortField = args.getString(ARG_SORT_FIELD, SORT_FIELD_SUM);
            // Any field other than SORT_FIELD_NAME, including a missing one, selects the sum sort.
            sort = (sortField.equals(SORT_FIELD_NAME)) ? RatingChartView.SORT_NAME : RatingChartView.SORT_SUM;
            // Passing the current field as the default leaves the direction false when the
            // argument is absent.
            sortSumVector = args.getBoolean(ARG_SORT_SUM_VECTOR, sortSumVector);
            sortNameVector = args.getBoolean(ARG_SORT_NAME_VECTOR, sortNameVector);
        }

        if(presenter == null){
            presenter = new RatingChartPresenter();
        }

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_rating_fullscreen_chart, container, false);
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ratingRecyclerView = (RecyclerView) view.findViewById(R.id.rating_recycler_view);
        ratingRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.primary, R.color.primary, R.color.primary, R.color.primary);
        // The spinner stops at once, and the refresh itself only asks the presenter to broadcast
        // an update event.
        mSwipeRefreshLayout.setOnRefreshListener(() -> {
            mSwipeRefreshLayout.setRefreshing(false);
            presenter.update();
        });


        adapter = new RatingLinesAdapter();
        adapter.setRatingHeaderListener(this);
        ratingRecyclerView.setAdapter(adapter);

        // The adapter is set before the view is attached, so data arriving from getData finds it
        // in place.
        presenter.setView(this);
        if (getArguments() != null) {
            String repid = getArguments().getString("RATING_REPID");
            String repidCahart = getArguments().getString("RATING_REPID_CHART");
            if (repid != null && repidCahart != null) {
                presenter.getData(repid, repidCahart);
            }
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // As in RatingChartFragment: later reloads must not reach this destroyed view.
        presenter.setView(null);
    }

    @Override
    public void onDestroy() {
        // The presenter is created once in onCreate, so its bus registration ends here.
        presenter.freeResources();
        super.onDestroy();
    }

    @Override
    public void onClickLast(View v) {
        adapter.setValueLastEnabled(!adapter.isValueLastEnabled());
    }

    @Override
    public void onClickNow(View v) {
        adapter.setValueNowEnabled(!adapter.isValueNowEnabled());
    }

    @Override
    public void onClickSortSum(View v) {
        // A click on the inactive column only switches the mode and keeps that column's stored
        // direction, while a click on the active column flips its direction. For example, from
        // name sort a sum click selects sum with sortSumVector unchanged, and a second sum click
        // inverts it.
        if (this.sort == RatingChartView.SORT_NAME) {
            this.sort = RatingChartView.SORT_SUM;
        } else {
            this.sortSumVector = !this.sortSumVector;
        }
        applySort();

    }

    @Override
    public void onClickSortName(View v) {
        if (this.sort == RatingChartView.SORT_SUM) {
            this.sort = RatingChartView.SORT_NAME;
        } else {
            this.sortNameVector = !this.sortNameVector;
        }
        applySort();
    }

    /**
     * Expects values and ratingChapter to have been stored by displayData. Sorts values in place,
     * so the list received from the presenter is reordered. It then rebuilds the rows and passes
     * the mode and both directions to the adapter.
     */
    private void applySort() {
        if (this.sort == RatingChartView.SORT_SUM) {
            sortSum(values, this.sortSumVector);
        } else {
            sortName(values, this.sortNameVector);
        }
        show();

        adapter.setSort(this.sort, this.sortSumVector, this.sortNameVector);
    }


    void sortSum(List<RatingValues> values, boolean asc) {

        // With asc true, lhs posnow 3 against rhs 5 returns 1, and lhs 5 against 3 returns -1, so
        // higher posnow comes first; asc false reverses this, and equal positions return 0.
        final int i = asc ? 1 : -1;

        Collections.sort(values, (lhs, rhs) -> {
            int ascInt = i;
            if (lhs.getPosnow() > rhs.getPosnow()) {
                ascInt = -ascInt;
            } else if (!(lhs.getPosnow() < rhs.getPosnow())) {
                ascInt = 0;
            }
            return ascInt;
        });
    }

    void sortName(List<RatingValues> values, boolean asc) {

        // Compares scale names ignoring case and multiplies by i. With asc true, "b" against "a"
        // gives 1 times -1, so "b" sorts before "a"; asc false keeps alphabetical order.
        final int i = asc ? -1 : 1;
        Collections.sort(values, (lhs, rhs) -> {
            return (lhs.getScale().compareToIgnoreCase(rhs.getScale())) * i;
        });
    }


    @Override
    public void displayData(List<RatingValues> values, RatingChapter ratingChapter) {
        // Storing, sorting and rebuilding the rows all run through runOnUiThread, since they
        // update the adapter.
        runOnUiThread(() -> {
            this.values = values;
            this.ratingChapter = ratingChapter;
            applySort();
        });
    }

    @Override
    public void reload() {

        if (getArguments() != null) {
            String repid = getArguments().getString("RATING_REPID");
            String repidCahart = getArguments().getString("RATING_REPID_CHART");
            if (repid != null && repidCahart != null) {
                presenter.getData(repid, repidCahart);
            }
        }

    }

    private void show() {

        List<RatingLineElement> data = new ArrayList<>();
        for (RatingValues rv : values) {
            RatingLineElement el = new RatingLineElement();
            el.setValueNow(rv.getValuenow());
            el.setValueLast(rv.getValuelast());
            el.setName(rv.getScale());
            // Positions are cast to int, which drops any fractional part.
            el.setPosLast((int) rv.getPoslast());
            el.setPosNow((int) rv.getPosnow());
            // All three norms come from the one chapter, so every row carries the same thresholds.
            el.setNorm1(ratingChapter.getNorm1());
            el.setNorm2(ratingChapter.getNorm2());
            el.setNorm3(ratingChapter.getNorm3());
            el.setGood(rv.getResult());

            data.add(el);
        }
        adapter.setData(data);

        // Titles are padded with one space on each side; a null title becomes " null " through
        // string concatenation.
        String sumLast = ratingChapter.getTitle_previous();
        sumLast = " " + sumLast + " ";

        String sumNow = ratingChapter.getTitle_current();
        sumNow = " " + sumNow + " ";

        adapter.setHeaderTitle(sumLast, sumNow);
    }


    /**
     * Writes the same argument keys as RatingChartFragment.newInstance, so onViewCreated and
     * reload read the ids back under those names.
     */
    public static RatingFullScreenChartFragment newInstance(int page, String rapid, String shartId) {
        Bundle args = new Bundle();
        args.putInt("RATING_CHART", page);
        args.putString("RATING_REPID", rapid);
        args.putString("RATING_REPID_CHART", shartId);
        RatingFullScreenChartFragment fragment = new RatingFullScreenChartFragment();
        fragment.setArguments(args);
        return fragment;
    }

}
