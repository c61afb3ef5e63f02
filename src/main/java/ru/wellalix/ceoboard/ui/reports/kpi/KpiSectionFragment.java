/*
 * Shows the chapters of one KPI section as a RecyclerView list. Repid and section index come from
 * the fragment arguments and build a KpiSectionPresenter in onCreate. The presenter is attached in
 * onCreateView, which starts its chapter query, and detached in onDestroyView, which disposes it.
 * A click goes to the presenter, which calls openChapter back to navigate to SectionsListFragment.
 */
package ru.wellalix.ceoboard.ui.reports.kpi;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import ru.wellalix.ceoboard.R;
import ru.wellalix.ceoboard.models.entity.kpi.KpiChapter;
import ru.wellalix.ceoboard.ui.abstracts.BaseFragment;
import ru.wellalix.ceoboard.ui.abstracts.adapters.BaseAdapter;
import ru.wellalix.ceoboard.ui.abstracts.navigation.FragmentNavigator;
import ru.wellalix.ceoboard.ui.abstracts.navigation.FragmentType;
import ru.wellalix.ceoboard.ui.reports.kpi.chapter.SectionsListFragment;

public class KpiSectionFragment extends BaseFragment implements KpiSectionView, BaseAdapter.OnItemClickListener<KpiChapter> {

    public final static String ARG_REPID = "ARG_REPID";
    public final static String ARG_SECTION_INDEX = "ARG_SECTION_INDEX";

    private RecyclerView rvChapters;
    private KpiChaptersAdapter kpiChaptersAdapter;
    private KpiSectionPresenter presenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if( getArguments() != null ){
            String repid = getArguments().getString(ARG_REPID);
            // The index is a sparkline section index from the pager adapter, or SIMPLE_LIST_INDEX
            // when the report is a flat list.
            int sectionIndex = getArguments().getInt(ARG_SECTION_INDEX);
            presenter = new KpiSectionPresenter(repid, sectionIndex);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_section, container, false);
        rvChapters = view.findViewById(R.id.rvChapters);
        rvChapters.setLayoutManager(new LinearLayoutManager(getContext()));
        kpiChaptersAdapter = new KpiChaptersAdapter(this);
        rvChapters.setAdapter(kpiChaptersAdapter);

        // Attached after the adapter exists, because chapter results are written into it.
        presenter.setView(this);
        return view;
    }

    @Override
    public void onDestroyView() {
        // Detaching disposes any pending chapter query before the views go away.
        presenter.setView(null);
        super.onDestroyView();
    }


    @Override
    public void setChapters(List<KpiChapter> chapters) {
        // Posted to the UI thread so the call is safe to make from any thread.
        runOnUiThread(() -> kpiChaptersAdapter.setList(chapters));
    }

    @Override
    public void openChapter(KpiChapter chapter) {
        Bundle args = new Bundle();
        args.putBoolean("ADD_TO_STACK", true);
        // The chapter's own repid is passed rather than this fragment's argument.
        args.putString("ARG_REPID", chapter.getRepid());
        args.putString("ARG_CHAPTER_ID", chapter.getId());
        args.putString("ARG_CHAPTER_NAME", chapter.getTitle());
        args.putString("ARG_REP_UNIT", chapter.getUnit());
        FragmentNavigator fragmentNavigator = (FragmentNavigator) getActivity();
        fragmentNavigator.replaceFragment(SectionsListFragment.class, args, FragmentType.INFO);
    }

    @Override
    public void onItemClick(KpiChapter data, int position) {
        // Goes through the presenter, which calls openChapter on this view.
        presenter.onClickChapter(data);
    }
}
