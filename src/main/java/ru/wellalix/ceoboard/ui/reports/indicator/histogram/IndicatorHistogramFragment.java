/*
 * Shows a report indicator as a histogram. The presenter is built once from the fragment arguments
 * in onCreate and is kept across configuration changes because the instance is retained, while the
 * views are rebuilt on each onCreateView. onViewCreated attaches the fragment to the presenter,
 * which shows the date, loads the data and drives the screen through the view interface.
 * onDestroyView detaches the fragment again. A tap on a category tab hands the tab's String tag to
 * the presenter. The chart's percent-mode flag goes through saved state, so a rebuilt chart keeps
 * it.
 */
package ru.wellalix.ceoboard.ui.reports.indicator.histogram;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import ru.wellalix.ceoboard.R;
import ru.wellalix.ceoboard.models.entity.trend.TrendDataToShow;
import ru.wellalix.ceoboard.ui.reports.indicator.base.BaseIndicatorFragment;
import ru.wellalix.ceoboard.ui.reports.indicator.base.BaseIndicatorPresenter;
import ru.wellalix.mmchartlibrary.chart.IndicatorHistogramChart;

/**
 * Fragment для построения гистограммы.
 */
public class IndicatorHistogramFragment extends BaseIndicatorFragment implements IndicatorHistogramView {

    private Toolbar mToolbar;
    private FrameLayout histogramChartContainer;
    private TextView tvSelectedDate;
    private IndicatorHistogramChart indicatorHistogramChart;
    /**
     * Refilled in place by updateTrendData and handed to each new chart in drawHistogram.
     */
    private List<TrendDataToShow> trendCategoryDataList = new ArrayList<>();
    private IndicatorHistogramPresenter indicatorHistogramPresenter;
    /**
     * Read back from saved state in onCreateView and passed to the chart constructor. It stays
     * false unless a saved state holds true.
     */
    private boolean percentValuesEnabled;

    /**
     * Period used when the arguments carry no ARG_PERIOD.
     */
    private static final int DEFAULT_PERIOD = 1;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With a retained instance, onCreate does not run again on a configuration change, so the
        // presenter and its loaded state survive it.
        setRetainInstance(true);
        if (getArguments() != null) {
            // A missing period falls back to DEFAULT_PERIOD, and a missing date falls back to 0.
            indicatorHistogramPresenter = new IndicatorHistogramPresenter(getArguments().getString("ARG_REPID"), getArguments().getInt("ARG_PERIOD", DEFAULT_PERIOD), getArguments().getLong("ARG_SELECTED_DATE", 0L));
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_histogram_indicator, container, false);
        mToolbar = rootView.findViewById(R.id.toolbar);
        tabCategories = rootView.findViewById(R.id.indicator_categories_tabs);
        tvSelectedDate = rootView.findViewById(R.id.indicator_chart_date);
        histogramChartContainer = rootView.findViewById(R.id.indicator_histogram_chart_container);
        // Only a recreated view carries the saved flag. On a first creation the field keeps its
        // current value.
        if (savedInstanceState != null) {
            percentValuesEnabled = savedInstanceState.getBoolean("KEY_PERCENT_VALUES_ENABLED", false);
        }
        tabCategories.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Only tabs tagged with a String reach the presenter. Tabs with no tag or with a
                // tag of another type are ignored.
                if (tab.getTag() != null && tab.getTag() instanceof String) {
                    indicatorHistogramPresenter.categorySelected((String) tab.getTag());
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The presenter's success and error callbacks check for a null view, so results that
        // arrive after this point skip the destroyed view.
        indicatorHistogramPresenter.setView(null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mToolbar.setNavigationIcon(R.drawable.ic_arrow_back_white);
        mToolbar.setNavigationOnClickListener(v -> getActivity().onBackPressed());
        initSearch();
        if (getArguments() != null) {
            // The title falls back to the default string when ARG_REP_TITLE is absent.
            mToolbar.setTitle(getArguments().getString("ARG_REP_TITLE", getString(R.string.indicator_default_title)));
        }
        // This runs last because attaching makes the presenter show the date and start loading at
        // once, and that needs the toolbar and search to be ready.
        indicatorHistogramPresenter.setView(this);
    }

    @Override
    public void updateTrendData(List<? extends TrendDataToShow> trendDataToShowList) {
        // The list object is kept and only its contents are replaced. The data reaches the screen
        // only when drawHistogram builds a new chart from it.
        trendCategoryDataList.clear();
        trendCategoryDataList.addAll(trendDataToShowList);
    }

    @Override
    public void setCategoryDataSelected(int position) {
        // This works only after drawHistogram has created the chart. Before the first draw the
        // field is null.
        indicatorHistogramChart.highlightPositionForSeconds(position);
    }

    @Override
    public BaseIndicatorPresenter getPresenter() {
        return indicatorHistogramPresenter;
    }

    @Override
    public RecyclerView getCategoryDataRecyclerView() {
        // IndicatorHistogramChart is a RecyclerView, so the chart itself serves as the category
        // data list for the base fragment. It is null until drawHistogram runs.
        return indicatorHistogramChart;
    }

    @Override
    public void showDate(String strDate) {
        tvSelectedDate.setText(strDate);
    }

    @Override
    public void drawHistogram() {
        // Each draw removes the old chart and builds a new one from the current list and percent
        // flag, so the container holds at most one chart.
        histogramChartContainer.removeAllViews();
        indicatorHistogramChart = new IndicatorHistogramChart(getContext(), trendCategoryDataList, percentValuesEnabled);
        histogramChartContainer.addView(indicatorHistogramChart);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Before the first draw there is no chart to read, so nothing is saved and a restore falls
        // back to false.
        if (indicatorHistogramChart != null) {
            outState.putBoolean("KEY_PERCENT_VALUES_ENABLED", indicatorHistogramChart.isPercentValuesEnabled());
        }
    }
}
