/*
 * Hosts the rating index list for one report. newInstance stores a page number and two report ids
 * as arguments; the adapter also keeps its sort state in those same arguments. onCreate builds the
 * presenter and the adapter once. onCreateView builds the list and the swipe-to-refresh control,
 * attaches itself to the presenter, and requests data when both ids are present. The presenter
 * answers through displayData, and reload repeats the request. The view is detached in
 * onDestroyView, and the presenter is released in onDestroy.
 */
package ru.wellalix.ceoboard.ui.reports.rating.index;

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

public class RatingIndexFragment extends BaseFragment implements RatingIndexView, BaseAdapter.OnItemClickListener, View.OnClickListener {
    public static final String ARG_PAGE = "RATING_INDEX";

    private int mPage;


    private SwipeRefreshLayout mSwipeRefreshLayout;


    private RecyclerView mList;
    private RatingIndexAdapter mAdapter;

    private RatingIndexPresenter presenter;

    public RatingIndexFragment() {
    }

    public static RatingIndexFragment newInstance(int page, String rapid, String shartId) {
        Bundle args = new Bundle();
        args.putInt(ARG_PAGE, page);
        args.putString("RATING_REPID", rapid);
        args.putString("RATING_REPID_CHART", shartId);
        RatingIndexFragment fragment = new RatingIndexFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments come from newInstance, so they are present on this path.
        mPage = getArguments().getInt(ARG_PAGE);
        if (presenter == null) {
            presenter = new RatingIndexPresenter();
        }
        // Creating the adapter only when it is null keeps its sort state and stored chart
        // positions across view recreation of this fragment instance.
        if (mAdapter == null) {
            mAdapter = new RatingIndexAdapter(this, getActivity(), this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_rating_index, container, false);

        mSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.primary,R.color.primary,R.color.primary,R.color.primary);
        // The spinner stops at once. presenter.update only sends a bus event, so new rows appear
        // only if that event leads to reload or displayData being called.
        mSwipeRefreshLayout.setOnRefreshListener(() -> {
            mSwipeRefreshLayout.setRefreshing(false);
            presenter.update();
        });


        mList = (RecyclerView) rootView.findViewById(R.id.container_recycler);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 1, GridLayoutManager.VERTICAL, false);
        mList.setLayoutManager(gridLayoutManager);
        mList.setAdapter(mAdapter);

        // The view must be attached before getData, because the presenter's success callback
        // delivers results through mView.
        if (presenter != null) {
            presenter.setView(this);
        }

        if (getArguments() != null) {
            String repid = getArguments().getString("RATING_REPID");
            String chartId = getArguments().getString("RATING_REPID_CHART");
            // Both ids are needed; if either is missing, nothing is loaded and the adapter shows
            // no rows.
            if (repid != null && chartId != null) {
                presenter.getData(repid, chartId);
            }
        }

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After detaching, the presenter's bus handler skips reload while mView is null.
        if (presenter != null) {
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
    public void onItemClick(Object data, int position) {
    }


    @Override
    public void displayData(List<RatingValues> list, RatingChapter ratingChapter) {
        // The adapter sorts and redraws; this method adds no state of its own.
        mAdapter.setListWithChapter(list, ratingChapter);
    }

    @Override
    public void reload() {
        // Repeats the initial load with the same ids; the presenter calls it on
        // EventUpdateFragmentPageAdapter.
        if (getArguments() != null) {
            String repid = getArguments().getString("RATING_REPID");
            String chartId = getArguments().getString("RATING_REPID_CHART");
            if (repid != null && chartId != null) {
                presenter.getData(repid, chartId);
            }
        }
    }

    @Override
    public void onClick(View v) {
    }

}
