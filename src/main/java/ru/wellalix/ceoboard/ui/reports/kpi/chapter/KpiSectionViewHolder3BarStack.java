/*
 * Draws a KPI section as a single set of stacked bars: each point becomes one bar whose stacked
 * entries are the series' values at that point, in series order. bindSection resets the selection,
 * builds labels and bars, and switches the chart to stack-wise selection. It then shows the first
 * series at the first point in the header. A tap reports the entry within a stack as the series
 * and the bar as the point; handleSelectedSeries resolves both and feeds updateHeader.
 */
package ru.wellalix.ceoboard.ui.reports.kpi.chapter;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import java.util.ArrayList;
import java.util.List;

import ru.wellalix.ceoboard.R;
import ru.wellalix.ceoboard.models.entity.kpi.KpiPoint;
import ru.wellalix.ceoboard.models.entity.kpi.KpiSection;
import ru.wellalix.ceoboard.models.entity.kpi.KpiSeries;
import ru.wellalix.ceoboard.models.entity.kpi.KpiValue;
import ru.wellalix.chart.BarDataSet;
import ru.wellalix.chart.BarEntry;
import ru.wellalix.chart.BarLineChartView;
import ru.wellalix.chart.BarValue;
import ru.wellalix.chart.ChartData;

public class KpiSectionViewHolder3BarStack extends KpiSectionViewHolderWithHeader implements BarLineChartView.OnValueSelectedListener {
    public static final int viewResId = R.layout.item_kpi_section_3;

    private final BarLineChartView chart;
    private KpiSection kpiSection;

    /**
     * Position of the selected entry inside a stack, which is also the index into the series list.
     */
    private int selectedSeriesIndex = 0;
    private int selectedPointIndex = 0;

    public KpiSectionViewHolder3BarStack(View itemView) {
        super(itemView);
        chart = itemView.findViewById(R.id.chart);
        chart.setOnValueSelectedListener(this);

        // While the chart reports a drag, the parent ViewGroup is asked not to intercept touches,
        // so scrolling does not take the gesture.
        chart.setExternalTouchHandler(move -> {
            ViewParent viewParent = itemView.getParent();
            if (viewParent != null && viewParent instanceof ViewGroup) {
                //noinspection ConstantConditions
                ((ViewGroup) viewParent).requestDisallowInterceptTouchEvent(move);
            }
        });

        chart.setOnTouchListener(this::onChartSeekBarTouch);
    }

    @Override
    public void bindSection(KpiSection section) {
        super.bindSection(section);

        kpiSection = section;
        selectedSeriesIndex = 0;
        selectedPointIndex = 0;

        if (kpiSection.getSeriesList() != null && kpiSection.getSeriesList().size() > 0) {
            List<String> xVals = new ArrayList<>();
            List<KpiPoint> points = kpiSection.getPoints();
            for (KpiPoint point : points) {
                xVals.add(point.getTitle());
            }

            List<BarValue> barValues = new ArrayList<>();

            // For example, three series and four points give four BarValues of three BarEntries
            // each, all in one BarDataSet.
            for (int pointIndex = 0; pointIndex < points.size(); pointIndex++) {
                List<BarEntry> entries = new ArrayList<>();

                //для каждой серии генерируем отдельные BarEntry, которые попадут в BarValue, в BarDataSet
                for (KpiSeries series : kpiSection.getSeriesList()) {
                    // NaN keeps the entry count equal to the series count when a series has fewer
                    // values than there are points. That way an entry's position inside a stack
                    // still equals its series index.
                    double entryValue = Double.NaN;
                    if (pointIndex < series.getValues().size()) {
                        entryValue = series.getValues().get(pointIndex).getValue();
                    }
                    BarEntry entry = new BarEntry(entryValue);
                    // Each entry carries its own series' color, so the stacked segments are told
                    // apart by color.
                    entry.setColor(Color.parseColor(series.getColor()));
                    entries.add(entry);
                }

                BarValue barValue = new BarValue(entries);
                barValues.add(barValue);
            }

            BarDataSet set = new BarDataSet(barValues);

            ChartData data = new ChartData(xVals);
            data.setBarDataSets(set); //sets data collection of bar datasets
            data.applySelection(3, 0, 0, 0);

            chart.setData(data);
            // BAR_STACK_SET selection makes onBarSelected report which entry inside the stack was
            // tapped.
            chart.setSelectType(BarLineChartView.SelectType.BAR_STACK_SET);

            handleSelectedSeries();
        }
    }

    @Override
    protected void onSeriesTitleClick() {
        chart.onPipkaClick();
    }

    private void handleSelectedSeries() {
        // An out-of-range series index leaves the header unchanged. A point index past the end of
        // a list gives a null point or a null value.
        if (selectedSeriesIndex < kpiSection.getSeriesList().size()) {
            KpiSeries series = null;
            KpiPoint point = null;
            KpiValue value = null;
            if (selectedSeriesIndex < kpiSection.getSeriesList().size()) {
                series = kpiSection.getSeriesList().get(selectedSeriesIndex);
            }
            if (series != null) {
                if (selectedPointIndex < kpiSection.getPoints().size()) {
                    point = kpiSection.getPoints().get(selectedPointIndex);
                }
                if (selectedPointIndex < series.getValues().size()) {
                    value = series.getValues().get(selectedPointIndex);
                }
            }
            updateHeader(series, point, value);
        }
    }

    @Override
    public void onBarSelected(int barDataSetIndex, int barValueIndex, int barEntryIndex) {
        // The entry index is the series index because entries were added in series order.
        // barDataSetIndex is not used because there is only one data set.
        selectedSeriesIndex = barEntryIndex;
        selectedPointIndex = barValueIndex;
        handleSelectedSeries();
    }

    @Override
    public void onLineSelected(int lineDataSetIndex, int lineValueIndex) {
    }

    @Override
    public void onXValueChanged(int xValue) {
        // Scrubbing along the x axis keeps the selected series and changes only the point.
        selectedPointIndex = xValue;
        handleSelectedSeries();
    }
}
