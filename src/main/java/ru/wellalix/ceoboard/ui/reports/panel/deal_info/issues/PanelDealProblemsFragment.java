/*
 * Shows the issues of one panel deal. onCreate makes a presenter, and onCreateView inflates the
 * layout and attaches an adapter that reports row clicks back to this fragment, using a vertical
 * linear layout. It then registers with the presenter and requests the deal named by the
 * DEAL_ID_KEY argument. setUpViews switches between the list and a placeholder, and a row tap
 * replaces the center fragment with the issue info screen. onDestroy frees the presenter.
 */
package ru.wellalix.ceoboard.ui.reports.panel.deal_info.issues;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import ru.wellalix.ceoboard.R;
import ru.wellalix.ceoboard.models.entity.panel.PanelIssue;
import ru.wellalix.ceoboard.ui.abstracts.BaseFragment;
import ru.wellalix.ceoboard.ui.abstracts.adapters.BaseAdapter;
import ru.wellalix.ceoboard.ui.abstracts.navigation.FragmentNavigator;
import ru.wellalix.ceoboard.ui.abstracts.navigation.FragmentType;
import ru.wellalix.ceoboard.ui.reports.panel.deal_info.issues.info.PanelDealIssueInfoFragment;

public class PanelDealProblemsFragment extends BaseFragment
        implements PanelDealProblemsView, BaseAdapter.OnItemClickListener<PanelIssue> {
    /**
     * Callers must put the deal id in the arguments under this key; onCreateView reads it with no
     * null check on getArguments().
     */
    public static final String DEAL_ID_KEY = "@#%$RTE DEAL ID";
    private PanelDealProblemsPresenter mPresenter;

    private View placeholder;
    private RecyclerView mRecyclerView;
    private PanelDealIssuesAdapter mAdapter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A new presenter is created on every onCreate, with no reuse check.
        mPresenter = new PanelDealProblemsPresenter();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_panel_deal_problems, container, false);

        placeholder = rootView.findViewById(R.id.placeholder);
        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.recycler);

        mAdapter = new PanelDealIssuesAdapter(this);
        mRecyclerView.setAdapter(mAdapter);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        // The adapter is attached before setView and requestData, so a result delivered at once
        // still finds the list ready.
        mPresenter.setView(this);
        mPresenter.requestData(getArguments().getString(DEAL_ID_KEY));
        return rootView;
    }

    @Override
    public void onDestroy() {
        mPresenter.freeResources();
        super.onDestroy();
    }

    @Override
    public void setUpViews(List<PanelIssue> issues) {
        // A null or empty list shows the placeholder and leaves the adapter untouched, so any
        // earlier list stays in it but is hidden.
        if (issues == null || issues.isEmpty()) {
            mRecyclerView.setVisibility(View.GONE);
            placeholder.setVisibility(View.VISIBLE);
        } else {
            mAdapter.setList(issues);
            mRecyclerView.setVisibility(View.VISIBLE);
            placeholder.setVisibility(View.GONE);
        }
    }

    @Override
    public void onItemClick(PanelIssue data, int position) {
        new Intent(getContext(), PanelDealIssueInfoFragment.class);
        Bundle bundle = new Bundle();
        // The issue id is passed under the literal key "ISSUE ID". The hosting activity must
        // implement FragmentNavigator, or the cast throws.
        bundle.putString("ISSUE ID", data.getId());
        ((FragmentNavigator) getActivity()).replaceFragment(PanelDealIssueInfoFragment.class,
                bundle, FragmentType.CENTER);
    }
}
