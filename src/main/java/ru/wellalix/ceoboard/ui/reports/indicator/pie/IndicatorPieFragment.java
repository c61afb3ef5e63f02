/*
 * Shows a report indicator as a pie chart above a list of the same categories, and keeps the two
 * in step. A slice tap reaches the presenter through pieDataSelected, and a row tap reaches it
 * through categoryDataSelected. The presenter answers by highlighting the matching row, or the row
 * and the slice. The presenter is built once from the arguments, kept with the retained instance,
 * attached in onViewCreated and detached in onDestroyView. Data comes in through updateTrendData
 * into one list that the adapter and every chart built in redrawPieChart share. A category tab
 * change rebuilds the chart.
 */
package ru.wellalix.ceoboard.ui.reports.indicator.pie;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import ru.wellalix.ceoboard.R;
import ru.wellalix.ceoboard.models.entity.trend.TrendDataToShow;
import ru.wellalix.ceoboard.models.entity.trend.TrendPieDataToShow;
import ru.wellalix.ceoboard.ui.reports.indicator.base.BaseIndicatorFragment;
import ru.wellalix.ceoboard.ui.reports.indicator.base.BaseIndicatorPresenter;
import ru.wellalix.mmchartlibrary.chart.CeoBoardPieChart;

/**
 * Fragment для построения круговой диаграммы.
 */
public class IndicatorPieFragment extends BaseIndicatorFragment implements IndicatorPieView {

    private Toolbar mToolbar;
    private CeoBoardPieChart ceoBoardPieChart;
    private RecyclerView indicatorDataList;
    private TextView tvSelectedDate;
    private CategoriesPieDataAdapter categoriesPieDataAdapter;
    private FrameLayout pieChartContainer;
    /**
     * One list shared by the adapter and every chart built in redrawPieChart. updateTrendData
     * refills it in place, so the adapter's reference stays valid.
     */
    private List<TrendPieDataToShow> trendCategoryPieDataList = new ArrayList<>();

    private IndicatorPiePresenter indicatorPiePresenter;

    /**
     * A slice tap goes to pieDataSelected, which updates only the list side.
     */
    private CeoBoardPieChart.OnItemSelectedListener onSelectItemListener = position -> indicatorPiePresenter.pieDataSelected(position);

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
        if (getArguments() != null) {
            // A missing period falls back to 1, and a missing date falls back to 0.
            indicatorPiePresenter = new IndicatorPiePresenter(getArguments().getString("ARG_REPID"), getArguments().getInt("ARG_PERIOD", 1), getArguments().getLong("ARG_SELECTED_DATE", 0L));
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_pie_indicator, container, false);
        mToolbar = rootView.findViewById(R.id.toolbar);
        tabCategories = rootView.findViewById(R.id.indicator_categories_tabs);
        tvSelectedDate = rootView.findViewById(R.id.indicator_are_chart_date);
        indicatorDataList = rootView.findViewById(R.id.indicator_trend_data_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        indicatorDataList.setLayoutManager(layoutManager);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getContext(), layoutManager.getOrientation());
        indicatorDataList.addItemDecoration(dividerItemDecoration);
        // A row tap goes to categoryDataSelected in the base presenter. The adapter shows whatever
        // updateTrendData last put into the shared list.
        categoriesPieDataAdapter = new CategoriesPieDataAdapter(trendCategoryPieDataList, position -> indicatorPiePresenter.categoryDataSelected(position));
        indicatorDataList.setAdapter(categoriesPieDataAdapter);
        pieChartContainer = rootView.findViewById(R.id.pie_chart_container);
        tabCategories.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Only tabs tagged with a String reach the presenter. Any other tag is ignored.
                if (tab.getTag() != null && tab.getTag() instanceof String) {
                    indicatorPiePresenter.categorySelected((String) tab.getTag());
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
        // After this point, results that arrive later do not reach the destroyed view. The
        // presenter also resets chartShown on detach.
        indicatorPiePresenter.setView(null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mToolbar.setNavigationIcon(R.drawable.ic_arrow_back_white);
        mToolbar.setNavigationOnClickListener(v -> getActivity().onBackPressed());
        initSearch();
        if (getArguments() != null) {
            mToolbar.setTitle(getArguments().getString("ARG_REP_TITLE", getString(R.string.indicator_default_title)));
        }
        // This runs last because attaching starts the date display and the data load, and those
        // need the adapter and the toolbar already in place.
        indicatorPiePresenter.setView(this);
    }

    @Override
    public void setCategoryDataSelected(int position) {
        // The row highlight moves even when there is no data or no chart yet. The slice selection
        // and the scroll follow only when both exist.
        categoriesPieDataAdapter.setSelectedItemPosition(position);
        if (trendCategoryPieDataList != null && !trendCategoryPieDataList.isEmpty() && ceoBoardPieChart != null) {
            ceoBoardPieChart.dataListSelected(position);
            indicatorDataList.scrollToPosition(position);
        }
    }

    @Override
    public BaseIndicatorPresenter getPresenter() {
        return indicatorPiePresenter;
    }

    @Override
    public RecyclerView getCategoryDataRecyclerView() {
        return indicatorDataList;
    }

    @Override
    public void setPieDataSelected(int position) {
        // This is reached from a slice tap, so only the list row is highlighted and scrolled into
        // view.
        categoriesPieDataAdapter.setSelectedItemPosition(position);
        indicatorDataList.scrollToPosition(position);
    }

    @Override
    public void redrawPieChart() {
        // The old chart is removed before a new one is built from the shared list. The cast to a
        // raw List passes the pie items to the chart constructor.
        pieChartContainer.removeAllViews();
        ceoBoardPieChart = new CeoBoardPieChart(getContext(), (List) trendCategoryPieDataList, onSelectItemListener);
        // Converts the dimension to whole pixels, rounded to the nearest one. For example, 15.6
        // becomes 16.
        int dpAsPixels = (int) (getResources().getDimension(R.dimen.indicator_pie_padding) + 0.5f);
        // The padding applies only on tablets. Other devices get 0.
        ceoBoardPieChart = new CeoBoardPieChart(getContext(), (List) trendCategoryPieDataList, onSelectItemListener, false, isTablet() ? dpAsPixels : 0);
        pieChartContainer.addView(ceoBoardPieChart);
    }

    @Override
    public void updateTrendData(List<? extends TrendDataToShow> trendDataToShowList) {
        trendCategoryPieDataList.clear();
        // The items are treated as pie items, as the pie presenter supplies. The adapter is then
        // told that the whole list changed.
        trendCategoryPieDataList.addAll((Collection<? extends TrendPieDataToShow>) trendDataToShowList);
        categoriesPieDataAdapter.notifyDataSetChanged();
    }

    @Override
    public void showDate(String strDate) {
        tvSelectedDate.setText(strDate);
    }

    @Override
    public void updateUnit(String unit) {
        // Before the first redraw there is no chart, and the unit is skipped.
        if (ceoBoardPieChart != null) {
            ceoBoardPieChart.updateUnit(unit);
        }
    }
}
