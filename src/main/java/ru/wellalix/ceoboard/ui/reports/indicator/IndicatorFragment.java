/*
 * Shows a trend report. The presenter is built in onCreate from the report id, gets this view in
 * onViewCreated and loses it in onDestroyView. Through the view interface the presenter pushes
 * periods, rows, the selected row and the chart date. User input goes back to it from the category
 * and period tabs, row clicks, the chart pointer, pull-to-refresh and the menu. The fragment keeps
 * its own copies of the period, the row on the chart and the chart date, and because the instance
 * is retained these outlive the views.
 */
package ru.wellalix.ceoboard.ui.reports.indicator;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import ru.wellalix.ceoboard.R;
import ru.wellalix.ceoboard.models.entity.trend.TrendDataToShow;
import ru.wellalix.ceoboard.ui.abstracts.navigation.FragmentNavigator;
import ru.wellalix.ceoboard.ui.abstracts.navigation.FragmentType;
import ru.wellalix.ceoboard.ui.report_share_access.ReportShareAccessFragment;
import ru.wellalix.ceoboard.ui.reports.ReportsUtils;
import ru.wellalix.ceoboard.ui.reports.indicator.base.BaseIndicatorFragment;
import ru.wellalix.ceoboard.ui.reports.indicator.base.BaseIndicatorPresenter;
import ru.wellalix.ceoboard.ui.reports.indicator.histogram.IndicatorHistogramFragment;
import ru.wellalix.ceoboard.ui.reports.indicator.pie.IndicatorPieFragment;
import ru.wellalix.ceoboard.ui.reports.info.ReportInfoFragment;
import ru.wellalix.mmchartlibrary.chart.IndicatorAreaChart;

/**
 * Trend (indicator) report: category tabs, period tabs, an area chart of the selected row and the
 * list of the category's rows with their values at the date picked on the chart.
 */
public class IndicatorFragment extends BaseIndicatorFragment implements IndicatorView {

    /**
     * Argument keys; ARG_PERIOD and ARG_SELECTED_DATE are only written here, when the pie or
     * histogram screen is opened.
     */
    public static final String ARG_REPID = "ARG_REPID";
    public static final String ARG_REP_TITLE = "ARG_REP_TITLE";
    public static final String ARG_PERIOD = "ARG_PERIOD";
    public static final String ARG_SELECTED_DATE = "ARG_SELECTED_DATE";

    private IndicatorPresenter presenter;
    /**
     * Stays null when the fragment has no arguments, and is then passed on as null to the
     * presenter and the screens it opens.
     */
    private String repid;

    /**
     * Bound in onCreateView and replaced each time a new view is created.
     */
    private Toolbar mToolbar;
    private TabLayout tabPeriods;
    private ProgressBar progressBar;
    private TextView tvSelectedDate;
    private FrameLayout chartContainer;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView indicatorDataList;
    private ViewGroup placeholderContainer;

    /**
     * Built lazily by showChart and dropped in onDestroyView.
     */
    private IndicatorAreaChart areaChart;
    private CategoriesDataAdapter categoriesDataAdapter;
    /**
     * The adapter is given this list itself, so it is cleared and refilled in place, never
     * replaced.
     */
    private final List<TrendDataToShow> trendDataList = new ArrayList<>();

    /**
     * Kept here as well as in the presenter: the presenter's getter unboxes a period that is null
     * until the first period tab is chosen.
     */
    private Integer selectedPeriod;
    /**
     * Row shown on the chart; starts at 0 and only changes through setCategoryDataSelected with an
     * in-range position.
     */
    private int selectedPosition;
    /**
     * Chart pointer date as set by the presenter, 0 until then; it goes to the adapter, the date
     * label and the pie or histogram screens.
     */
    private long selectedDate;

    /**
     * Kept as a field so setAvailablePeriods can detach and reattach this same listener.
     */
    private final TabLayout.OnTabSelectedListener periodTabListener = new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            // Period tabs carry their period as an Integer tag.
            if (tab.getTag() instanceof Integer) {
                selectPeriod((Integer) tab.getTag());
            }
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {

        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {

        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retained so the presenter and the loaded report survive configuration changes.
        setRetainInstance(true);
        if (getArguments() != null) {
            repid = getArguments().getString(ARG_REPID);
        }
        // Built only here, so a retained instance keeps one presenter across view recreations.
        presenter = new IndicatorPresenter(repid);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_indicator, container, false);
        mToolbar = rootView.findViewById(R.id.toolbar);
        tabCategories = rootView.findViewById(R.id.indicator_categories_tabs);
        tabPeriods = rootView.findViewById(R.id.indicator_period_tabs);
        progressBar = rootView.findViewById(R.id.progress_bar);
        tvSelectedDate = rootView.findViewById(R.id.indicator_are_chart_date);
        chartContainer = rootView.findViewById(R.id.indicator_area_chart_container);
        swipeRefreshLayout = rootView.findViewById(R.id.swipe_refresh);
        indicatorDataList = rootView.findViewById(R.id.indicator_trend_data_list);
        placeholderContainer = rootView.findViewById(R.id.container_placeholder_error);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        indicatorDataList.setLayoutManager(layoutManager);
        indicatorDataList.addItemDecoration(new DividerItemDecoration(getContext(), layoutManager.getOrientation()));
        // A row click reports only its position to the presenter; the highlight changes when
        // setCategoryDataSelected is called.
        categoriesDataAdapter = new CategoriesDataAdapter(trendDataList, position -> presenter.categoryDataSelected(position));
        indicatorDataList.setAdapter(categoriesDataAdapter);

        swipeRefreshLayout.setColorSchemeResources(R.color.primary, R.color.primary, R.color.primary, R.color.primary);
        // The refresh spinner is stopped in setLoading(false).
        swipeRefreshLayout.setOnRefreshListener(() -> presenter.refresh());

        tabCategories.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Only tabs tagged with a String are categories.
                if (tab.getTag() instanceof String) {
                    presenter.categorySelected((String) tab.getTag());
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        tabPeriods.addOnTabSelectedListener(periodTabListener);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mToolbar.setNavigationIcon(R.drawable.ic_arrow_back_white);
        mToolbar.setNavigationOnClickListener(v -> getActivity().onBackPressed());
        // Falls back to the default title when the arguments or their title are missing.
        mToolbar.setTitle(getArguments() != null
                ? getArguments().getString(ARG_REP_TITLE, getString(R.string.indicator_default_title))
                : getString(R.string.indicator_default_title));
        // Cleared before inflating so the menu items are added only once.
        mToolbar.getMenu().clear();
        mToolbar.inflateMenu(R.menu.menu_indicator);
        // Menu clicks go through onOptionsItemSelected, the same path as option menu items.
        mToolbar.setOnMenuItemClickListener(this::onOptionsItemSelected);
        initSearch();
        // Attached last: setView starts loading at once and the callbacks use the views above.
        presenter.setView(this);
    }

    @Override
    public void onDestroyView() {
        // Detached first, so presenter callbacks do not reach views that are being destroyed.
        presenter.setView(null);
        // The chart belongs to the destroyed view; a new one is built for the next view.
        areaChart = null;
        super.onDestroyView();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_pie:
                presenter.pieClicked();
                return true;
            case R.id.action_histogram:
                presenter.histogramClicked();
                return true;
            case R.id.action_info:
                presenter.infoClicked();
                return true;
            case R.id.action_sharing_access:
                presenter.shareAccessClicked();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * The local copy is set before the presenter is told, so showChart and updateSelectedChartDate
     * already see the new period if they are called back during periodSelected.
     */
    private void selectPeriod(Integer period) {
        selectedPeriod = period;
        presenter.periodSelected(period);
    }

    @Override
    public void setAvailablePeriods(Set<Integer> periods) {
        // Rebuilt without the listener, so adding the first tab does not select its period. The
        // current period is kept when the category has it, otherwise the first one is taken.
        tabPeriods.removeOnTabSelectedListener(periodTabListener);
        tabPeriods.removeAllTabs();
        // Iterates the Set in its own order. For example {1, 3, 4} with selectedPeriod 3 takes 1,
        // then 3 on the match, and 4 does not change it; with selectedPeriod 2 the result stays at
        // 1.
        Integer periodToSelect = null;
        for (Integer period : periods) {
            tabPeriods.addTab(tabPeriods.newTab().setTag(period).setText(getPeriodTitle(period)), false);
            if (periodToSelect == null || period.equals(selectedPeriod)) {
                periodToSelect = period;
            }
        }
        // With no periods the tabs are hidden, nothing is selected and selectedPeriod keeps its
        // old value.
        tabPeriods.setVisibility(periods.isEmpty() ? View.GONE : View.VISIBLE);
        if (periodToSelect != null) {
            // The listener is off here, so this loop only marks the tab; selectPeriod is called
            // directly below.
            for (int i = 0; i < tabPeriods.getTabCount(); i++) {
                TabLayout.Tab tab = tabPeriods.getTabAt(i);
                if (tab != null && periodToSelect.equals(tab.getTag())) {
                    tab.select();
                }
            }
            // The presenter is told the period even when it equals the previous one.
            selectPeriod(periodToSelect);
        }
        // Reattached so later taps by the user reach selectPeriod.
        tabPeriods.addOnTabSelectedListener(periodTabListener);
    }

    private String getPeriodTitle(int period) {
        // Codes 1 to 4 give day, week, month and quarter; any other value gets the year title.
        switch (period) {
            case 1:
                return getString(R.string.indicator_range_day);
            case 2:
                return getString(R.string.indicator_range_week);
            case 3:
                return getString(R.string.indicator_range_month);
            case 4:
                return getString(R.string.indicator_range_quarter);
            default:
                return getString(R.string.indicator_range_year);
        }
    }

    @Override
    public void updateTrendData(List<? extends TrendDataToShow> trendDataToShowList) {
        trendDataList.clear();
        // A null list leaves the table and chart data empty.
        if (trendDataToShowList != null) {
            trendDataList.addAll(trendDataToShowList);
        }
        // The adapter gets the current chart date before it redraws the new rows.
        categoriesDataAdapter.setSelectedDate(selectedDate);
        categoriesDataAdapter.notifyDataSetChanged();
        // Keeps the chosen row when it still exists, otherwise shows row 0; for example
        // selectedPosition 5 with 3 new rows charts row 0 while selectedPosition stays 5.
        showChart(selectedPosition < trendDataList.size() ? selectedPosition : 0);
    }

    /**
     * Draws the row at this position on the area chart: built on the first data, then updated in
     * place (the chart animates the change).
     */
    private void showChart(int position) {
        // Nothing is drawn without a view, a valid row or a period, so data that arrives before
        // the first period shows no chart until the next call.
        if (chartContainer == null || position < 0 || position >= trendDataList.size() || selectedPeriod == null) {
            return;
        }
        TrendDataToShow trendDataToShow = trendDataList.get(position);
        if (areaChart == null) {
            areaChart = new IndicatorAreaChart(getContext(), trendDataToShow, selectedPeriod);
            // Moving the chart pointer sends its date to the presenter.
            areaChart.setOnValueSelectedListener(date -> presenter.setChartPointerDate(date));
            // Clears whatever the container held before the chart is added.
            chartContainer.removeAllViews();
            chartContainer.addView(areaChart);
        } else {
            areaChart.updateData(trendDataToShow, selectedPeriod);
        }
    }

    @Override
    public void setCategoryDataSelected(int position) {
        // -1 means no row: the highlight goes away and the chart keeps what it shows.
        categoriesDataAdapter.setSelectedItemPosition(position);
        categoriesDataAdapter.notifyDataSetChanged();
        // Out-of-range positions such as -1 only change the highlight.
        if (position >= 0 && position < trendDataList.size()) {
            selectedPosition = position;
            showChart(position);
            // Scrolls the list so that the chosen row is on screen.
            indicatorDataList.scrollToPosition(position);
        }
    }

    @Override
    public void updateSelectedChartDate(long selectedDate) {
        this.selectedDate = selectedDate;
        categoriesDataAdapter.setSelectedDate(selectedDate);
        categoriesDataAdapter.notifyDataSetChanged();
        // The date text depends on the period's format, so it is only set once a period exists.
        if (selectedPeriod != null) {
            tvSelectedDate.setText(ReportsUtils.formatSelectedDateForIndicator(selectedPeriod, selectedDate));
        }
    }

    @Override
    public void setLoading(boolean loading) {
        // The view changes are wrapped in runOnUiThread.
        runOnUiThread(() -> {
            // The views are null until the first view is created.
            if (progressBar != null) {
                progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
            }
            // Only the end of loading stops the pull-to-refresh spinner; the start of loading does
            // not show it.
            if (!loading && swipeRefreshLayout != null) {
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    @Override
    public void hidePlaceholder() {
        if (placeholderContainer != null) {
            hidePlaceholder(placeholderContainer);
        }
    }

    @Override
    public void showNoData() {
        if (placeholderContainer != null) {
            // The retry action of the placeholder reloads through the presenter.
            showNoDataInformation(placeholderContainer, v -> presenter.refresh());
        }
    }

    @Override
    public void showData() {
        hidePlaceholder();
    }

    @Override
    public void showNoConnection() {
        if (placeholderContainer != null) {
            showNoConnectionInformation(placeholderContainer, v -> presenter.refresh());
        }
    }

    @Override
    public void updateUnit(String unit) {
        mToolbar.setSubtitle(unit);
    }

    @Override
    public void openPie(Integer period) {
        openTrendScreen(IndicatorPieFragment.class, period);
    }

    @Override
    public void openHistogram(Integer period) {
        openTrendScreen(IndicatorHistogramFragment.class, period);
    }

    /**
     * Opens the pie or histogram of the same report at the chosen period and chart date. Nothing
     * opens before a period is known, that is before the report has data.
     */
    private void openTrendScreen(Class fragmentClass, Integer period) {
        if (period == null) {
            return;
        }
        Bundle args = new Bundle();
        args.putBoolean("ADD_TO_STACK", true);
        args.putString(ARG_REPID, repid);
        // selectedDate is 0 when the chart has not yet reported a date.
        args.putInt(ARG_PERIOD, period);
        args.putLong(ARG_SELECTED_DATE, selectedDate);
        // The title is passed on only when this fragment had arguments.
        if (getArguments() != null) {
            args.putString(ARG_REP_TITLE, getArguments().getString(ARG_REP_TITLE));
        }
        ((FragmentNavigator) getActivity()).replaceFragment(fragmentClass, args,
                isTablet() ? FragmentType.FULLSCREEN : FragmentType.INFO);
    }

    @Override
    public void openInfo() {
        Bundle args = new Bundle();
        args.putString(ReportInfoFragment.ARG_REP_ID, repid);
        // Marks the report as a trend for the info screen.
        args.putBoolean(ReportInfoFragment.ARG_IS_TREND, true);
        ((FragmentNavigator) getActivity()).replaceFragment(ReportInfoFragment.class, args, FragmentType.CENTER);
    }

    @Override
    public void openSharingAccess() {
        Bundle args = new Bundle();
        args.putBoolean("ADD_TO_STACK", true);
        // The sharing screen reads the report id under "REPID_KEY", not under ARG_REPID.
        args.putString("REPID_KEY", repid);
        ((FragmentNavigator) getActivity()).replaceFragment(ReportShareAccessFragment.class, args,
                isTablet() ? FragmentType.CENTER : FragmentType.FULLSCREEN);
    }

    @Override
    public BaseIndicatorPresenter getPresenter() {
        // Exposes the presenter and, below, the row list to BaseIndicatorFragment; the list is
        // null before onCreateView.
        return presenter;
    }

    @Override
    public RecyclerView getCategoryDataRecyclerView() {
        return indicatorDataList;
    }
}
