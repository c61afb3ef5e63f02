/*
 * Turns a KPI section into a bar chart in which each series is its own bar data set and each of
 * its values is a one-entry bar. It also keeps the inherited header showing the series, point and
 * value the user picked. The constructor hooks up the chart callbacks and touch handling.
 * bindSection resets the selection, builds the ChartData from point titles and series values, and
 * fills the header for the first series and point. The selection callbacks only move the two
 * indices and then call handleSelectedSeries, which resolves them against the bound section and
 * passes the result to updateHeader.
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

public class KpiSectionViewHolder1Bar extends KpiSectionViewHolderWithHeader implements BarLineChartView.OnValueSelectedListener {
    public static final int viewResId = R.layout.item_kpi_section_1;

    private final BarLineChartView chart;
    private KpiSection section;

    /**
     * Index into the bound section's series list, taken from the tapped bar's data set index. It
     * is reset to 0 on each bind so a reused holder starts again at the first series.
     */
    private int selectedSeriesIndex = 0;
    /**
     * One index serves both the points list and each series' values list, because values line up
     * with x labels by position.
     */
    private int selectedPointIndex = 0;

    private float maxValue = -9.223372E18F;

    public KpiSectionViewHolder1Bar(View itemView) {
        super(itemView);
        chart = itemView.findViewById(R.id.chart);
        chart.setOnValueSelectedListener(this);

        // While the chart reports a drag (move is true), the parent ViewGroup is told not to
        // intercept touches, so a scrolling container does not take over the gesture. A false
        // value gives interception back to the parent.
        chart.setExternalTouchHandler(move -> {
            ViewParent viewParent = itemView.getParent();
            if (viewParent != null && viewParent instanceof ViewGroup) {
                ViewGroup vg = (ViewGroup) viewParent;
                vg.requestDisallowInterceptTouchEvent(move);
            }
        });

        chart.setOnTouchListener(this::onChartSeekBarTouch);
    }

    @Override
    public void bindSection(KpiSection kpiSection) {
        super.bindSection(kpiSection);

        section = kpiSection;
        selectedSeriesIndex = 0;
        selectedPointIndex = 0;

        if (kpiSection.getSeriesList() != null && kpiSection.getSeriesList().size() > 0) {
            List<String> xVals = generateXVals(section);
            List<BarDataSet> barDataSets = new ArrayList<>();

            // One BarDataSet is built per series, in series order. For example, two series with
            // three values each give two data sets of three BarValues, each wrapping a single
            // BarEntry.
            for (int seriesIndex = 0; seriesIndex < kpiSection.getSeriesList().size(); seriesIndex++) {
                KpiSeries series = kpiSection.getSeriesList().get(seriesIndex);
                List<BarValue> barValues = new ArrayList<>();

                //для каждой серии генерируем отдельные BarValues
                for (int valueIndex = 0; valueIndex < series.getValues().size(); valueIndex++) {
                    List<BarEntry> entries = new ArrayList<>();

                    double value = series.getValues().get(valueIndex).getValue();
                    BarEntry entry = new BarEntry(value);
                    // Color.parseColor throws IllegalArgumentException for a color string it
                    // cannot parse, which stops the whole bind.
                    entry.setColor(Color.parseColor(series.getColor()));

                    entries.add(entry);
                    BarValue barValue = new BarValue(entries);
                    barValues.add(barValue);
                }

                BarDataSet set = new BarDataSet(barValues);
                barDataSets.add(set);
            }

            ChartData data = new ChartData(xVals);
            data.setBarDataSets(barDataSets); //sets data collection of bar datasets
            data.applySelection(3,0,0,0);
            // BAR_SET selection is what makes onBarSelected report a data set index equal to the
            // series index.
            chart.setSelectType(BarLineChartView.SelectType.BAR_SET);

            chart.setData(data);

            handleSelectedSeries();
        }
    }

    @Override
    protected void onSeriesTitleClick() {
        chart.onPipkaClick();
    }

    private List<String> generateXVals(KpiSection kpiSection) {
        List<String> xVals = new ArrayList<>();
        List<KpiPoint> points = kpiSection.getPoints();
        for (KpiPoint point : points) {
            xVals.add(point.getTitle());
        }
        return xVals;
    }

    /**
     * Out-of-range indices become null arguments rather than exceptions. Take two series, five
     * points and a second series holding three values: selecting index 1 at point 4 passes that
     * series, point 4 and a null value.
     */
    private void handleSelectedSeries() {
        KpiSeries series = null;
        KpiPoint point = null;
        KpiValue value = null;
        if (selectedSeriesIndex < section.getSeriesList().size()) {
            series = section.getSeriesList().get(selectedSeriesIndex);
        }
        if (series != null) {
            if (selectedPointIndex < section.getPoints().size()) {
                point = section.getPoints().get(selectedPointIndex);
            }
            if (selectedPointIndex < series.getValues().size()) {
                value = series.getValues().get(selectedPointIndex);
            }
        }
        updateHeader(series, point, value);
    }

    @Override
    public void onBarSelected(int barDataSetIndex, int barValueIndex, int barEntryIndex) {
        // barEntryIndex is not needed because every BarValue here holds exactly one entry.
        selectedSeriesIndex = barDataSetIndex;
        selectedPointIndex = barValueIndex;
        handleSelectedSeries();
    }

    /**
     * Left empty because this chart is built from bar data sets only.
     */
    @Override
    public void onLineSelected(int lineDataSetIndex, int lineValueIndex) {
    }

    @Override
    public void onXValueChanged(int xValue) {
        // Moving along the x axis keeps the selected series and changes only the point.
        selectedPointIndex = xValue;
        handleSelectedSeries();
    }
}
