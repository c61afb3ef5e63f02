/*
 * Draws every series of a KPI section as filled lines over the point titles and keeps the header
 * on the selected series. bindSection builds one filled line data set per series and passes it to
 * the chart with a preset selection. Chart callbacks then change the stored series and point
 * indices and refresh the header through handleSelectedSeries. That method reads the stored
 * section, so bindSection has to run before any callback arrives.
 */
package ru.wellalix.ceoboard.ui.reports.kpi.chapter.expand;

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
import ru.wellalix.chart.BarLineChartView;
import ru.wellalix.chart.ChartData;
import ru.wellalix.chart.LineDataSet;
import ru.wellalix.chart.LineValue;

public class KpiSectionExpandViewHolder7 extends KpiSectionExpandViewHolderWithHeader implements BarLineChartView.OnValueSelectedListener {
    public static final int viewResId = R.layout.item_kpi_section_expand_7;
    private final BarLineChartView chart;
    private KpiSection kpiSection;
    private int selectedSeriesIndex = 0;
    private int selectedPointIndex = 0;

    public KpiSectionExpandViewHolder7(View itemView) {
        super(itemView);

        chart = (BarLineChartView) itemView.findViewById(R.id.chart);
        chart.setOnTouchListener(this::onChartSeekBarTouch);
        // Hands the chart's flag to the parent's requestDisallowInterceptTouchEvent, so while it
        // is true a scrolling parent leaves the gesture to the chart. A missing or non-ViewGroup
        // parent is ignored.
        chart.setExternalTouchHandler(move -> {
            ViewParent viewParent = itemView.getParent();
            if (viewParent == null || !(viewParent instanceof ViewGroup))
                return;
            ViewGroup vg = (ViewGroup) viewParent;
            vg.requestDisallowInterceptTouchEvent(move);
        });
        chart.setOnValueSelectedListener(this);
        chart.setCursorType(BarLineChartView.CursorType.TOP);
    }

    @Override
    public void bindSection(KpiSection section) {
        super.bindSection(section);
        kpiSection = section;
        if (kpiSection.getSeriesList() == null || kpiSection.getSeriesList().size() <= 0) {
            return;
        }
        // One label per point title, in order. Each series contributes its values by list
        // position.
        List<String> xVals = new ArrayList<>();
        final List<KpiPoint> points = kpiSection.getPoints();
        for (KpiPoint point : points) {
            xVals.add(point.getTitle());
        }
        List<LineDataSet> sets = new ArrayList<>();
        for (KpiSeries series : kpiSection.getSeriesList()) {
            List<LineValue> lineValues = new ArrayList<>();
            for (KpiValue kpiValue : series.getValues()) {
                LineValue lineValue = new LineValue(kpiValue.getValue());
                lineValues.add(lineValue);
            }
            LineDataSet set = new LineDataSet(lineValues);
            set.setColor(Color.parseColor(series.getColor()));
            // The area under each line is filled with the line's own colour. An unparseable colour
            // string makes parseColor throw.
            set.setFill(true);
            set.setFillColor(Color.parseColor(series.getColor()));
            sets.add(set);
        }
        ChartData barLineData = new ChartData(xVals);

        barLineData.setLineDataSets(sets);
        // The selection is applied to the data before the chart receives it.
        barLineData.applySelection(2, 0, 0, 0);

        chart.setData(barLineData);
        handleSelectedSeries();
    }

    private void handleSelectedSeries() {
        // The series index is kept across rebinds. If the new section has fewer series, the header
        // stays stale until a valid line is selected.
        if (selectedSeriesIndex >= kpiSection.getSeriesList().size())
            return;
        KpiSeries series = null;
        if (selectedSeriesIndex < kpiSection.getSeriesList().size()) {
            series = kpiSection.getSeriesList().get(selectedSeriesIndex);
        }
        updateHeader(series);
    }

    @Override
    protected void onNextSeries() {
        chart.onPipkaClick();
    }

    @Override
    public void onBarSelected(int barDataSetIndex, int barValueIndex, int barEntryIndex) {

    }

    @Override
    public void onLineSelected(int lineDataSetIndex, int lineValueIndex) {
        // The chart reports both the data set and the value, and the header follows the data set.
        selectedSeriesIndex = lineDataSetIndex;
        selectedPointIndex = lineValueIndex;
        handleSelectedSeries();
    }

    @Override
    public void onXValueChanged(int xValue) {
        // Only the point index changes, so the header keeps its series.
        selectedPointIndex = xValue;
        handleSelectedSeries();
    }
}
