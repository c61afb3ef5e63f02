/*
 * Expanded page that shows a section as a bar chart, with one bar set per series and one bar value
 * per point. bindSection builds the chart data from the section and refreshes the header. Chart
 * callbacks then change the selected series and point and refresh the header again through
 * handleSelectedSeries. The selection indices live in this holder and persist across later binds.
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
import ru.wellalix.chart.BarDataSet;
import ru.wellalix.chart.BarEntry;
import ru.wellalix.chart.BarLineChartView;
import ru.wellalix.chart.BarValue;
import ru.wellalix.chart.ChartData;

public class KpiSectionExpandViewHolder1 extends KpiSectionExpandViewHolderWithHeader
        implements BarLineChartView.OnValueSelectedListener {

    public static final int viewResId = R.layout.item_kpi_section_expand_1;

    private final BarLineChartView chart;

    /**
     * Selected series and point; both start at the first entry and are changed by the chart's
     * selection callbacks.
     */
    private int selectedSeriesIndex = 0;
    private int selectedPointIndex = 0;

    private float maxValue = -9.223372E18F;
    private KpiSection section;

    public KpiSectionExpandViewHolder1(View itemView) {
        super(itemView);

        chart = (BarLineChartView) itemView.findViewById(R.id.chart);
        // Touch handling has two paths: the inherited handler blocks parent interception on press,
        // and the chart's external handler passes its own flag straight to
        // requestDisallowInterceptTouchEvent.
        chart.setOnTouchListener(this::onChartSeekBarTouch);
        chart.setCursorType(BarLineChartView.CursorType.TOP);
        chart.setExternalTouchHandler((move) -> {
            ViewParent viewParent = itemView.getParent();
            if (viewParent != null && viewParent instanceof ViewGroup) {
                ViewGroup vg = (ViewGroup) viewParent;
                vg.requestDisallowInterceptTouchEvent(move);
            }
        });
        chart.setOnValueSelectedListener(this);
    }

    @Override
    public void bindSection(KpiSection kpiSection) {
        super.bindSection(kpiSection);
        this.section = kpiSection;

        // A section without series leaves the chart and header as they were.
        if (kpiSection.getSeriesList() != null && kpiSection.getSeriesList().size() > 0) {

            List<String> xVals = generateXVals(section);

            List<BarDataSet> barDataSets = new ArrayList<>();
            for (int seriesIndex = 0; seriesIndex < kpiSection.getSeriesList().size(); seriesIndex++) {
                KpiSeries series = kpiSection.getSeriesList().get(seriesIndex);
                List<BarValue> barValues = new ArrayList<>();
                // Each series value becomes a bar value holding a single entry in the series
                // color; Color.parseColor throws IllegalArgumentException on a color string it
                // cannot parse.
                for (int valueIndex = 0; valueIndex < series.getValues().size(); valueIndex++) {
                    List<BarEntry> entries = new ArrayList<>();
                    double value = series.getValues().get(valueIndex).getValue();
                    BarEntry entry = new BarEntry(value);
                    entry.setColor(Color.parseColor(series.getColor()));
                    entries.add(entry);
                    BarValue barValue = new BarValue(entries);
                    barValues.add(barValue);
                }
                BarDataSet set = new BarDataSet(barValues);
                barDataSets.add(set);
            }
            ChartData data = new ChartData(xVals);
            data.setBarDataSets(barDataSets);
            data.applySelection(3, 0, 0, 0);

            chart.setSelectType(BarLineChartView.SelectType.BAR_SET);
            chart.setData(data);

            handleSelectedSeries();
        }
    }

    @Override
    protected void onNextSeries() {
        // Stepping to the next series is left to the chart.
        chart.onPipkaClick();
    }

    /**
     * X-axis labels are the point titles in order, so label i lines up with value index i of every
     * series.
     */
    private List<String> generateXVals(KpiSection kpiSection) {
        List<String> xVals = new ArrayList<>();
        List<KpiPoint> points = kpiSection.getPoints();
        for (KpiPoint point : points) {
            xVals.add(point.getTitle());
        }
        return xVals;
    }

    /**
     * Passes the selected series to updateHeader, or null when selectedSeriesIndex is past the end
     * of the series list, such as index 2 with two series.
     */
    private void handleSelectedSeries() {
        KpiSeries series = null;
        if (selectedSeriesIndex < section.getSeriesList().size())
            series = section.getSeriesList().get(selectedSeriesIndex);

        if(series!=null) {
            KpiPoint point = null;
            if (selectedPointIndex < section.getPoints().size())
                point = section.getPoints().get(selectedPointIndex);

            KpiValue value = null;
            if (selectedPointIndex < series.getValues().size())
                value = series.getValues().get(selectedPointIndex);
        }
        updateHeader(series);
    }

    @Override
    public void onBarSelected(int barDataSetIndex, int barValueIndex, int barEntryIndex) {
        selectedSeriesIndex = barDataSetIndex;
        selectedPointIndex = barValueIndex;
        handleSelectedSeries();
    }

    @Override
    public void onLineSelected(int lineDataSetIndex, int lineValueIndex) {

    }

    @Override
    public void onXValueChanged(int xValue) {
        selectedPointIndex = xValue;
        handleSelectedSeries();
    }
}
