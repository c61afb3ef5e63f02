/*
 * Shows one rating chart page as a single-column list backed by RatingChartAdapter and fed by a
 * RatingChartPresenter. The fragment creates the adapter and presenter in onCreate. When its
 * layout is built it attaches itself as the presenter's view and asks for data using the report
 * and chart ids stored in its arguments. Results come back through displayData, and reload repeats
 * the same request when the presenter relays a bus event. The view is detached in onDestroyView
 * and the presenter's bus subscription is released in onDestroy.
 */
package ru.wellalix.ceoboard.ui.reports.rating.chart;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import ru.wellalix.ceoboard.R;
import ru.wellalix.ceoboard.models.entity.rating.RatingChapter;
import ru.wellalix.ceoboard.models.entity.rating.RatingValues;
import ru.wellalix.ceoboard.ui.abstracts.BaseFragment;
import ru.wellalix.ceoboard.ui.abstracts.adapters.BaseAdapter;

public class RatingChartFragment extends BaseFragment
        implements RatingChartView, View.OnClickListener, BaseAdapter.OnItemClickListener {

    /**
     * Argument key for the page number; RatingFullScreenChartFragment.newInstance writes the same
     * literal keys, so both fragments read one argument layout.
     */
    public static final String ARG_PAGE = "RATING_CHART";

    private RecyclerView mList;
    private RatingChartAdapter mAdapter;
    private SwipeRefreshLayout mSwipeRefreshLayout;

    private int mPage;

    private RatingChartPresenter presenter;

    /**
     * Stores the page and both ids as arguments so they survive re-creation; onCreateView and
     * reload fetch data only when both ids are non-null.
     */
    public static RatingChartFragment newInstance(int page, String rapid, String shartId) {
        Bundle args = new Bundle();
        args.putInt(ARG_PAGE, page);
        args.putString("RATING_REPID", rapid);
        args.putString("RATING_REPID_CHART", shartId);
        RatingChartFragment fragment = new RatingChartFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(mAdapter == null){
            mAdapter = new RatingChartAdapter(this, getActivity(), this);
        }
        mPage = getArguments().getInt(ARG_PAGE);
        if(this.presenter == null){
            this.presenter = new RatingChartPresenter();
        }
    }

    public RatingChartAdapter getAdapter(){
        return mAdapter;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_rating_chart, container, false);
        mList = (RecyclerView) rootView.findViewById(R.id.container_recycler);
        // A grid with one span in vertical orientation lays items out like a plain vertical list.
        mList.setLayoutManager(new GridLayoutManager(getActivity(), 1, GridLayoutManager.VERTICAL, false));
        mList.setAdapter(mAdapter);

        mSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.primary, R.color.primary, R.color.primary, R.color.primary);
        // The spinner is stopped at once, and the refresh itself only asks the presenter to
        // broadcast an update event; new rows reach the list later through displayData.
        mSwipeRefreshLayout.setOnRefreshListener(() -> {
            mSwipeRefreshLayout.setRefreshing(false);
            presenter.update();
        });

        if (presenter != null) {
            presenter.setView(this);
        }
        if (getArguments() != null) {
            String repid = getArguments().getString("RATING_REPID");
            String chartId = getArguments().getString("RATING_REPID_CHART");
            // Both ids are needed for the lookup; if either is missing, no request is made and the
            // list stays empty.
            if (repid != null && chartId != null) {
                presenter.getData(repid, chartId);
            }
        }

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (presenter != null) {
            // Clearing the view stops bus-triggered reloads and late query results from reaching a
            // destroyed layout.
            presenter.setView(null);
        }
    }

    @Override
    public void onDestroy() {
        // The presenter is created once in onCreate, so its bus registration ends here.
        if (presenter != null) {
            presenter.freeResources();
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {}

    @Override
    public void onItemClick(Object anObject, int position) {}

    @Override
    public void displayData(List<RatingValues> values, RatingChapter chapter) {
        mAdapter.setListWithChapter(values, chapter);
    }

    @Override
    public void reload() {
        if (getArguments() != null) {
            String repid = getArguments().getString("RATING_REPID");
            String chartId = getArguments().getString("RATING_REPID_CHART");
            if (repid != null && chartId != null) {
                presenter.getData(repid, chartId);
            }
        }

    }
}
