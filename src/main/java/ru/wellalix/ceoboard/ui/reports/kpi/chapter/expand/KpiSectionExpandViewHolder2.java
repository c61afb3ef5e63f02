/*
 * Shows a KPI section as a combined chart: the first series becomes bars, each further series
 * becomes a line, and the x labels are the section's point titles. Selection callbacks from
 * BarLineChartView store a series index and a point index, and handleSelectedSeries passes the
 * chosen series to the header. Bars map back to series 0, and line set i maps to series i + 1.
 * While the chart is being dragged it asks the parent to stop intercepting touches.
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
import ru.wellalix.chart.LineDataSet;
import ru.wellalix.chart.LineValue;

public class KpiSectionExpandViewHolder2 extends KpiSectionExpandViewHolderWithHeader implements BarLineChartView.OnValueSelectedListener {
    public static final int viewResId = R.layout.item_kpi_section_expand_2;

    private final BarLineChartView chart;

    /**
     * Set on every bind and read by handleSelectedSeries; the two selection indexes are not reset
     * on rebind, so they carry over to the next section.
     */
    private KpiSection kpiSection;
    private int selectedSeriesIndex = 0;
    private int selectedPointIndex = 0;

    public KpiSectionExpandViewHolder2(View itemView) {
        super(itemView);

        this.chart = itemView.findViewById(R.id.chart);
        this.chart.setOnTouchListener(this::onChartSeekBarTouch);
        // While the chart reports a move, the parent is told not to intercept touches so the drag
        // stays with the chart; false hands the touches back.
        this.chart.setExternalTouchHandler(move -> {
            ViewParent viewParent = itemView.getParent();
            if(viewParent != null && viewParent instanceof ViewGroup) {
                ViewGroup vg = (ViewGroup) viewParent;
                vg.requestDisallowInterceptTouchEvent(move);
            }
        });
        this.chart.setOnValueSelectedListener(this);
    }

    @Override
    public void bindSection(KpiSection section) {
        super.bindSection(section);
        this.kpiSection = section;
        // A null or empty series list draws nothing and leaves the header as it was.
        if (kpiSection.getSeriesList() != null && kpiSection.getSeriesList().size() > 0) {

            List<String> xVals = generateXVals(kpiSection);

            ChartData data = new ChartData(xVals);
            KpiSeries barSeries = kpiSection.getSeriesList().get(0);
            List<BarValue> barValues = new ArrayList<>();
            // Each value of series 0 becomes one bar holding a single entry; Color.parseColor
            // throws IllegalArgumentException if the series colour string cannot be parsed.
            for (KpiValue value : barSeries.getValues()) {
                BarEntry barEntry = new BarEntry(value.getValue());
                barEntry.setColor(Color.parseColor(barSeries.getColor()));

                List<BarEntry> entries = new ArrayList<>();
                entries.add(barEntry);

                barValues.add(new BarValue(entries));
            }
            BarDataSet barDataSet = new BarDataSet(barValues);

            if (kpiSection.getSeriesList().size() > 1) {
                List<LineDataSet> lineDataSets = new ArrayList<>();
                // Starts at 1 because series 0 is drawn as bars, so line set 0 is series 1;
                // onLineSelected relies on this offset.
                for (int i = 1; i < kpiSection.getSeriesList().size(); i++) {
                    KpiSeries lineSeries = kpiSection.getSeriesList().get(i);
                    List<LineValue> lineValues = new ArrayList<>();
                    for (KpiValue value : lineSeries.getValues()) {
                        LineValue lineValue = new LineValue(value.getValue());
                        lineValues.add(lineValue);
                    }

                    LineDataSet lineDataSet = new LineDataSet(lineValues);
                    lineDataSet.setColor(Color.parseColor(lineSeries.getColor()));
                    lineDataSets.add(lineDataSet);
                }

                data.setLineDataSets(lineDataSets);
            }
            data.setBarDataSets(barDataSet);
            data.applySelection(3, 0, 0, 0);
            chart.setCursorType(BarLineChartView.CursorType.TOP);
            chart.setData(data);

            handleSelectedSeries();
        }
    }

    @Override
    protected void onNextSeries() {
        chart.onPipkaClick();
    }

    /**
     * One label per point, in point order; getPoints() is expected to be non-null here.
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
     * Only updateHeader has an effect: a series index past the list, for example one kept from a
     * previous section with more series, leaves the header unchanged.
     */
    private void handleSelectedSeries() {
        if (selectedSeriesIndex < kpiSection.getSeriesList().size()) {
            KpiSeries series = null;
            if (selectedSeriesIndex < kpiSection.getSeriesList().size()) {
                series = kpiSection.getSeriesList().get(selectedSeriesIndex);
            }

            KpiPoint point = null;
            if (series != null) {
                if (selectedPointIndex < kpiSection.getPoints().size()) {
                    point = kpiSection.getPoints().get(selectedPointIndex);
                }

                KpiValue value = null;
                if (selectedPointIndex < series.getValues().size()) {
                    value = series.getValues().get(selectedPointIndex);
                }
            }

            updateHeader(series);
        }
    }

    @Override
    public void onBarSelected(int barDataSetIndex, int barValueIndex, int barEntryIndex) {
        // Bars come only from series 0, so the data set and entry indexes are ignored.
        selectedSeriesIndex = 0;
        selectedPointIndex = barValueIndex;
        handleSelectedSeries();
    }

    @Override
    public void onLineSelected(int lineDataSetIndex, int lineValueIndex) {
        // Offset by one: lineDataSetIndex 0 is series 1.
        selectedSeriesIndex = lineDataSetIndex + 1;
        selectedPointIndex = lineValueIndex;
        handleSelectedSeries();
    }

    @Override
    public void onXValueChanged(int xValue) {
        // Keeps the selected series and moves only the point.
        selectedPointIndex = xValue;
        handleSelectedSeries();
    }
}
