/*
 * Screen for one KPI report. It shows either a tabbed ViewPager with one KpiSectionFragment per
 * sparkline section, or a single KpiSectionFragment with the flat chapter list in flChapters. A
 * retained KpiPresenter is created from the arguments, attached once the views are found and
 * detached in onDestroyView. Presenter calls can come from background threads, so the render
 * methods post to the UI thread. Loading is shown through ProgressDeterminate, whose end callback
 * asks the presenter to render. Swipe-to-refresh and the no-connection placeholder both call
 * refreshData, and the options menu opens the report info or sharing screens.
 */
package ru.wellalix.ceoboard.ui.reports.kpi;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import ru.wellalix.ceoboard.R;
import ru.wellalix.ceoboard.models.entity.kpi.KpiChapter;
import ru.wellalix.ceoboard.models.entity.kpi.KpiSection;
import ru.wellalix.ceoboard.ui.abstracts.BaseFragment;
import ru.wellalix.ceoboard.ui.abstracts.ProgressDeterminate;
import ru.wellalix.ceoboard.ui.abstracts.navigation.FragmentNavigator;
import ru.wellalix.ceoboard.ui.abstracts.navigation.FragmentType;
import ru.wellalix.ceoboard.ui.abstracts.placeholders.NoConnectionPlaceholder;
import ru.wellalix.ceoboard.ui.report_share_access.ReportShareAccessFragment;
import ru.wellalix.ceoboard.ui.reports.info.ReportInfoFragment;
import ru.wellalix.ceoboard.ui.reports.kpi.chapter.SectionsListFragment;

public class KpiSparklinesFragment extends BaseFragment implements KpiView, ViewPager.OnPageChangeListener {

    public static final String ARG_REPID = "ARG_REPID";
    public static final String ARG_REP_TITLE = "ARG_REP_TITLE";

    private TabLayout mTabLayout;
    private ViewPager mViewPager;
    private ViewGroup mPlaceholderContainer;
    private KpiPresenter mPresenter;
    private ProgressBar mProgressBar;
    private String title;
    private AppBarLayout appBarSmall;
    private View tablayoutBackground;
    private SwipeRefreshLayout swipeRefreshLayout;
    //текущая страница пейджера
    private int selectedPagePosition;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Извлекаем данные из бандла, в случае первого создания
        Bundle args = getArguments();
        // Without arguments no presenter is created.
        if (args != null) {
            String repid = args.getString(ARG_REPID);
            title  = getArguments().getString(ARG_REP_TITLE,"");
            mPresenter = new KpiPresenter(repid);
        }
        // Keeps the presenter and its loaded data across rotation, since onCreate is not run again
        // for a retained instance.
        setRetainInstance(true);
        // Phones in landscape get no menu, tablets and portrait screens do; onViewCreated applies
        // the same rule again.
        if( !isTablet() && isLandscape() ) {
            setHasOptionsMenu(false);
        } else {
            setHasOptionsMenu(true);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Reapplies the stored title, because the activity title is shared with other screens.
        setTitle(title);
    }

    @Override
    public void setTitle(String title) {
        // Stored so onResume can restore it after the presenter replaces it with the report title.
        this.title = title;
        ((FragmentNavigator) getActivity()).setTitleOnActivity(title);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first keeps items from an earlier inflation from showing twice.
        menu.clear();
        inflater.inflate(R.menu.menu_report, menu);
        if (getActivity() != null) {
            View toolbarView = getActivity().findViewById(R.id.toolbar);
            if (toolbarView != null) {
                ((Toolbar) toolbarView).setOnMenuItemClickListener(this::onOptionsItemSelected);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_info:
                Bundle args = new Bundle();
                // Each target screen reads the report id under its own key, so the same value goes
                // under different names.
                args.putString("ARG_REP_ID", getArguments().getString(ARG_REPID));
                ((FragmentNavigator) getActivity()).replaceFragment(ReportInfoFragment.class, args, FragmentType.CENTER);
                return true;
            case R.id.action_sharing_access:
                Bundle args2 = new Bundle();
                args2.putBoolean("ADD_TO_STACK", true);
                args2.putString("REPID_KEY", getArguments().getString(ARG_REPID));
                ((FragmentNavigator) getActivity()).replaceFragment(ReportShareAccessFragment.class, args2, isTablet() ? FragmentType.CENTER : FragmentType.FULLSCREEN);
               return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_kpi_sparklines, container, false);
    }


    @Override
    public void onDestroyView() {
        mViewPager.removeOnPageChangeListener(this);
        if(mPresenter != null){
            // Detaching disposes the presenter's load and unregisters it from the bus.
            mPresenter.setView(null);
        }
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mPlaceholderContainer = view.findViewById(R.id.container_placeholder);
        appBarSmall = view.findViewById(R.id.app_bar_small);
        mTabLayout = view.findViewById(R.id.sliding_tabs);
        mViewPager = view.findViewById(R.id.viewPager);
        // In landscape the progress bar lives in the activity layout, in portrait in this
        // fragment's layout.
        mProgressBar = getProgressBar();
        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh);
        swipeRefreshLayout.setColorSchemeResources(R.color.primary, R.color.primary, R.color.primary, R.color.primary);
        swipeRefreshLayout.setOnRefreshListener(
                () -> {
                    // The swipe spinner is hidden at once; refresh progress is shown by the
                    // progress bar instead.
                    swipeRefreshLayout.setRefreshing(false);
                    mPresenter.refreshData();
                }
        );
        mViewPager.addOnPageChangeListener(this);
        // The small app bar shows only in landscape, and tabs stay invisible in portrait until
        // setPages decides.
        appBarSmall.setVisibility(isLandscape() ? View.VISIBLE : View.GONE);
        mTabLayout.setVisibility(!isLandscape() ? View.INVISIBLE : View.VISIBLE);
        setHasOptionsMenu(isTablet() || !isLandscape());
        // Attached last because the presenter can call the view methods right away.
        mPresenter.setView(this);
    }

    private ProgressBar getProgressBar() {
        return isLandscape() ?
                (ProgressBar) getActivity().findViewById(R.id.progress_bar_activity) :
                        (ProgressBar) getView().findViewById(R.id.progress_bar_kpi_report);
    }

    @Override
    public void setPages(String repid, Map<Integer, KpiSection> sectionsMap) {
        runOnUiThread(() -> {
            // Removed while tabs and adapter are rebuilt, so page changes caused by the setup do
            // not overwrite selectedPagePosition.
            mViewPager.removeOnPageChangeListener(this);
            // Example: portrait with one section hides the app bar and tabs; landscape or two or
            // more sections show them.
            appBarSmall.setVisibility((!isLandscape() && sectionsMap.size()<= 1) ? View.GONE : View.VISIBLE);
            mTabLayout.setVisibility(!isLandscape() && sectionsMap.size()<= 1 ? View.INVISIBLE : View.VISIBLE);
            mTabLayout.removeAllTabs();
            // Up to two tabs share the width; three or more scroll.
            mTabLayout.setTabMode( sectionsMap.size() <= 2 ? TabLayout.MODE_FIXED : TabLayout.MODE_SCROLLABLE);
            SectionPagerAdapter adapter;

            // setupWithViewPager below fills the tabs again from the adapter's page titles.
            for (KpiSection mKpiSection : sectionsMap.values()) {
                if (mKpiSection != null) {
                    mTabLayout.addTab(mTabLayout.newTab().setText(mKpiSection.getTitle().toUpperCase()));
                } else {
                    mTabLayout.addTab(mTabLayout.newTab().setText(""));
                }
            }
            // The existing adapter is reused, and POSITION_NONE makes the pager rebuild every page
            // after notifyDataSetChanged.
            adapter = (SectionPagerAdapter) mViewPager.getAdapter();
            if( adapter == null ){
                adapter = new SectionPagerAdapter(getChildFragmentManager(), repid);
            }
            adapter.setPages(sectionsMap);
            adapter.notifyDataSetChanged();
            mViewPager.setAdapter(adapter);
            mTabLayout.setupWithViewPager(mViewPager);
            // Example: page 3 was selected and the new map has 2 sections, so the pager stays on
            // its default page.
            if(selectedPagePosition < adapter.getCount()) {
                mViewPager.setCurrentItem(selectedPagePosition);
            }
            mViewPager.addOnPageChangeListener(this);
        });
    }

    @Override
    public void setPage(String repid, List<KpiChapter> chapters) {
        runOnUiThread(() -> {
            appBarSmall.setVisibility(isLandscape() ? View.VISIBLE : View.GONE);
            KpiSectionFragment fragment = new KpiSectionFragment();
            Bundle args = new Bundle();
            args.putString(KpiSectionFragment.ARG_REPID, repid);
            // SIMPLE_LIST_INDEX tells the child to load chapters without a sparkline section.
            args.putInt(KpiSectionFragment.ARG_SECTION_INDEX, KpiPresenter.SIMPLE_LIST_INDEX);
            fragment.setArguments(args);

            // replace keeps repeated setPage calls from stacking child fragments.
            getChildFragmentManager()
                    .beginTransaction()
                    .replace(R.id.flChapters, fragment)
                    .commit();
        });
    }

    @Override
    public void setLoading(boolean loading) {
        runOnUiThread(() -> {
            // Created once; its end listener renders the presenter data after loading finishes,
            // since updateView does nothing while loading.
            if(progressDeterminate == null){
                progressDeterminate = new ProgressDeterminate();
                progressDeterminate.setOnEndProgressListener(KpiSparklinesFragment.this::showListToDisplay);
            }
            progressDeterminate.startOrUpdate(loading, mProgressBar);
        });
    }

    private void showListToDisplay() {
        mPresenter.updateView();
    }

    @Override
    public void updateChapter() {
        // Refreshes only a child added under this tag; without one the call does nothing.
        Fragment fragment = getChildFragmentManager().findFragmentByTag("SectionsListFragment");
        if (fragment != null) {
            SectionsListFragment kpiChapterFragment = (SectionsListFragment) fragment;
            kpiChapterFragment.refreshData();
        }
    }

    @Override
    public void showNoConnectionPlaceholder(boolean isShow) {
        if(isShow){
            mPlaceholderContainer.setVisibility(View.VISIBLE);
            // The retry action calls refreshData, which hides the placeholder first.
            NoConnectionPlaceholder.inflate(getContext(), mPlaceholderContainer, view -> mPresenter.refreshData());
        } else {
            mPlaceholderContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Pull-to-refresh is enabled only while the pager is settled, so a horizontal swipe is not
        // taken as a refresh.
        swipeRefreshLayout.setEnabled( Math.abs(positionOffsetPixels) == 0 );
    }

    @Override
    public void onPageSelected(int position) {
        selectedPagePosition = position;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    static class SectionPagerAdapter extends FragmentStatePagerAdapter {

        private String repid, repName;
        /**
         * Section keys in map order; page position i shows section indexes.get(i).
         */
        private List<Integer> indexes;
        private Map<Integer, KpiSection> sectionsMap;

        public SectionPagerAdapter(FragmentManager fm, String repid) {
            super(fm);
            this.repid= repid;
        }

        public void setPages(Map<Integer, KpiSection> sectionsMap) {
            // Example: keys {0, 3} make position 1 show section index 3.
            this.indexes = new ArrayList<>(sectionsMap.keySet());
            this.sectionsMap =  sectionsMap;
        }

        @Override
        public Fragment getItem(int position) {
            KpiSectionFragment fragment = new KpiSectionFragment();
            int sectionIndex = indexes.get(position);
            Bundle args = new Bundle();
            args.putString(KpiSectionFragment.ARG_REPID, repid);
            args.putInt(KpiSectionFragment.ARG_SECTION_INDEX, sectionIndex);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Looks up the section by its index, not by the page position.
            KpiSection section = sectionsMap.get(indexes.get(position));
            // a missing section gets an empty tab title, like in setPages
            if (section == null) {
                return "";
            }
            return section.getTitle().toUpperCase();
        }

        @Override
        public int getCount() {
            return indexes.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // Makes the pager drop and recreate every page on notifyDataSetChanged so a new
            // section set shows up.
            return POSITION_NONE;
        }
    }
}
