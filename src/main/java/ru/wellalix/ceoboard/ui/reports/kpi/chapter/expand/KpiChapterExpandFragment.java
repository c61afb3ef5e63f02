/*
 * Shows a chapter's sections as full-screen pages in a ViewPager, opened at a given section index.
 * The arguments choose the presenter: a DashboardPresenter when the dashboard flag is set,
 * otherwise a KpiChapterPresenter for the chapter id. The presenter is attached in onCreateView
 * and detached in onDestroyView, and it delivers sections through setSectionsList. The other view
 * callbacks do nothing.
 */
package ru.wellalix.ceoboard.ui.reports.kpi.chapter.expand;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import ru.wellalix.ceoboard.R;
import ru.wellalix.ceoboard.models.entity.kpi.KpiSection;
import ru.wellalix.ceoboard.ui.abstracts.BaseFragment;
import ru.wellalix.ceoboard.ui.reports.dashboard.DashboardPresenter;
import ru.wellalix.ceoboard.ui.reports.kpi.chapter.KpiChapterPresenter;
import ru.wellalix.ceoboard.ui.reports.kpi.chapter.SectionsListPresenter;
import ru.wellalix.ceoboard.ui.reports.kpi.chapter.SectionsView;

public class KpiChapterExpandFragment extends BaseFragment implements SectionsView {

    public static final String TAG = "SectionsListFragment";
    public static final String ARG_REPID = "ARG_REPID";
    public static final String ARG_CHAPTER_NAME = "ARG_CHAPTER_NAME";
    public static final String ARG_CHAPTER_ID = "ARG_CHAPTER_ID";
    public static final String ARG_REP_UNIT = "ARG_REP_UNIT";
    public static final String ARG_SECTION_INDEX = "ARG_SECTION_INDEX";

    private SectionsListPresenter presenter;
    private ViewPager viewPager;

    List<KpiSection> sections = new ArrayList<>();
    private int sectionIndex;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            String repid = args.getString(ARG_REPID);
            args.getString(ARG_CHAPTER_NAME);
            String chapterUnit = args.getString(ARG_REP_UNIT);
            String chapterId = args.getString(ARG_CHAPTER_ID);
            // Page to open once sections arrive; defaults to the first.
            sectionIndex = args.getInt(ARG_SECTION_INDEX, 0);
            // This flag is read under a literal key, not one of the ARG_ constants above.
            boolean isDashboard = args.getBoolean("ARG_IS_DASHBOARD");
            if (isDashboard) {
                presenter = new DashboardPresenter(repid, chapterUnit, true);
            } else {
                presenter = new KpiChapterPresenter(repid, chapterId, chapterUnit);
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_kpi_chapter_expand, container, false);
        // consume every touch that reaches the root view
        view.setOnTouchListener((v, e) -> true);

        viewPager = (ViewPager) view.findViewById(R.id.viewPager);
        final KpiSectionPagerAdapter kpiSectionPagerAdapter = new KpiSectionPagerAdapter(sections);
        // Collapsing a page finishes the whole activity hosting this fragment.
        kpiSectionPagerAdapter.setOnCollapseClickListener(v -> getActivity().finish());
        viewPager.setAdapter(kpiSectionPagerAdapter);

        // Attached only after viewPager exists, since setSectionsList uses it.
        presenter.setView(this);
        return view;
    }

    @Override
    public void onDestroyView() {
        // Detaches the presenter, which also stops its update-event listening.
        presenter.setView(null);
        super.onDestroyView();
    }

    @Override
    public void setSectionsList(List<KpiSection> sections) {
        runOnUiThread(() -> {
            this.sections.clear();
            this.sections.addAll(sections);
            viewPager.getAdapter().notifyDataSetChanged();
            viewPager.setCurrentItem(sectionIndex);
        });
    }

    @Override
    public void showProgress(boolean isLoading) {
        // Progress is not shown in this view; the callback posts an empty task.
        runOnUiThread(() -> {
        });
    }

    @Override
    public void setTitle(String title) {

    }

    @Override
    public void setLinkButtonEnabled(boolean isEnabled) {

    }

    @Override
    public void showNoConnection(boolean isShow, View.OnClickListener reloadClickListener) {

    }
}
