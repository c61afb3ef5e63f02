/*
 * Supplies the two pages of the rating report pager, a chart page and an index page. getItem
 * creates each fragment lazily and caches it in a field, so that RatingFragment can read its
 * arguments when saving state. The chart page is a RatingFullScreenChartFragment or a
 * RatingChartFragment depending on setFullScreen, which has to be called before the pages are
 * first requested. setData records the report and chapter ids for pages not yet created, writes
 * them into the arguments of existing pages and posts an update event on the app bus.
 */
package ru.wellalix.ceoboard.ui.reports.rating;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;

import ru.wellalix.ceoboard.MyApp;
import ru.wellalix.ceoboard.models.events.EventUpdateFragmentPageAdapter;
import ru.wellalix.ceoboard.ui.abstracts.BaseFragment;
import ru.wellalix.ceoboard.ui.reports.rating.chart.RatingChartFragment;
import ru.wellalix.ceoboard.ui.reports.rating.fullscreen.RatingFullScreenChartFragment;
import ru.wellalix.ceoboard.ui.reports.rating.index.RatingIndexFragment;

public class RatingPagerAdapter extends FragmentPagerAdapter {
    final int PAGE_COUNT = 2;
    private final FragmentManager fm;
    /**
     * Indexed by page position, so its length has to match PAGE_COUNT.
     */
    private String[] tabTitles = new String[]{"ГРАФИК", "ИНДЕКС"};
    private String rapid;
    private String chartId;
    private Context context;
    private BaseFragment fragmentChart;
    private BaseFragment fragmentChartFullScreen;
    private BaseFragment fragmentIndex;
    private boolean isFullScreen = false;
    private final Bundle setupBundle;

    public RatingPagerAdapter(FragmentManager fm, Context context, Bundle bundle) {
        super(fm);
        this.fm = fm;
        this.context = context;
        setupBundle = bundle;
    }

    public BaseFragment getFragmentChart() {
        return fragmentChart;
    }

    public BaseFragment getFragmentChartFullScreen() {
        return fragmentChartFullScreen;
    }

    public BaseFragment getFragmentIndex() {
        return fragmentIndex;
    }

    public void setFullScreen(boolean fullScreen) {
        isFullScreen = fullScreen;
    }

    @Override
    public int getCount() {
        return PAGE_COUNT;
    }

    @Override
    public Fragment getItem(int position) {

        if (position == 0) {
            if (isFullScreen) {
                if (fragmentChartFullScreen == null)
                    fragmentChartFullScreen = RatingFullScreenChartFragment.newInstance(position + 1, rapid, chartId);
                return fragmentChartFullScreen;
            } else {
                if (fragmentChart == null) {
                    fragmentChart = RatingChartFragment.newInstance(position + 1, rapid, chartId);
                }
                // RatingFragment saved this page's whole arguments under CHART. Only their nested
                // SETUP bundle is copied back into the current arguments, and the fullscreen chart
                // gets no such restore.
                if (setupBundle != null && setupBundle.getBundle("CHART") != null)
                    fragmentChart.getArguments().putBundle("SETUP", setupBundle.getBundle("CHART").getBundle("SETUP"));
                return fragmentChart;
            }

        } else {
            if (fragmentIndex == null)
                fragmentIndex = RatingIndexFragment.newInstance(position + 1, rapid, chartId);

            if (setupBundle != null && setupBundle.getBundle("INDEX") != null)
                fragmentIndex.getArguments().putBundle("SETUP", setupBundle.getBundle("INDEX").getBundle("SETUP"));

            return fragmentIndex;
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tabTitles[position];
    }

    @Override
    public int getItemPosition(Object object) {

        // POSITION_NONE makes the ViewPager treat every page as no longer present on
        // notifyDataSetChanged, so each page is instantiated again.
        return PagerAdapter.POSITION_NONE;
    }

    public void setData(String repidChart, String id) {
        this.rapid = repidChart;
        this.chartId = id;

        // Fragments that already exist keep their own arguments, so the new ids are written into
        // them. Each write is guarded because a page may not have been created yet.
        if (fragmentChart != null && fragmentChart.getArguments() != null) {
            fragmentChart.getArguments().putString(RatingFragment.RATING_REPID, repidChart);
            fragmentChart.getArguments().putString(RatingFragment.RATING_REPID_CHART, id);
        }
        if (fragmentChartFullScreen != null && fragmentChartFullScreen.getArguments() != null) {
            fragmentChartFullScreen.getArguments().putString(RatingFragment.RATING_REPID, repidChart);
            fragmentChartFullScreen.getArguments().putString(RatingFragment.RATING_REPID_CHART, id);
        }
        if (fragmentIndex != null && fragmentIndex.getArguments() != null) {
            fragmentIndex.getArguments().putString(RatingFragment.RATING_REPID, repidChart);
            fragmentIndex.getArguments().putString(RatingFragment.RATING_REPID_CHART, id);
        }

        // The event is sent on every setData call, even when no page exists yet.
        MyApp.getApp().getDataManager().getRxBusSingleton().send(new EventUpdateFragmentPageAdapter());
    }
}
