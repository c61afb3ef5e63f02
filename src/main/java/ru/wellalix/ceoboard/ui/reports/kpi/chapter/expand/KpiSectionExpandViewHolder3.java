/*
 * Shows a KPI section as grouped bars: for each point, one bar group holds one entry per series,
 * in series-list order and in that series' colour. The x labels are the point titles. A tapped
 * entry selects its series through the entry's index within the group, and handleSelectedSeries
 * passes that series to the header. Line selection is ignored because no lines are built.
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

public class KpiSectionExpandViewHolder3 extends KpiSectionExpandViewHolderWithHeader implements BarLineChartView.OnValueSelectedListener {
    public static final int viewResId = R.layout.item_kpi_section_expand_3;

    private final BarLineChartView chart;

    private KpiSection kpiSection;
    private int selectedSeriesIndex = 0;
    private int selectedPointIndex = 0;

    public KpiSectionExpandViewHolder3(View itemView) {
        super(itemView);

        this.chart = itemView.findViewById(R.id.chart);
        this.chart.setOnTouchListener(this::onChartSeekBarTouch);
        this.chart.setOnValueSelectedListener(this);
        this.chart.setExternalTouchHandler(move -> {
            ViewParent viewParent = itemView.getParent();
            if(viewParent != null && viewParent instanceof ViewGroup) {
                ViewGroup vg = (ViewGroup) viewParent;
                vg.requestDisallowInterceptTouchEvent(move);
            }
        });

        // Set once here, while the data is replaced on every bind.
        this.chart.setCursorType(BarLineChartView.CursorType.TOP);
    }

    @Override
    public void bindSection(KpiSection section) {
        super.bindSection(section);
        this.kpiSection = section;
        // A null or empty series list draws nothing; getPoints() is expected to be non-null.
        if (kpiSection.getSeriesList() != null && kpiSection.getSeriesList().size() > 0) {
            List<String> xVals = new ArrayList<>();
            List<KpiPoint> points = kpiSection.getPoints();
            for (KpiPoint point : points) {
                xVals.add(point.getTitle());
            }

            List<BarValue> barValues = new ArrayList<>();
            // Groups follow the point count, not the series length: with points P0..P2 and a
            // series holding two values, the P2 group gets NaN for that series, and any values
            // beyond the point count are not drawn.
            for (int pointIndex = 0; pointIndex < points.size(); pointIndex++) {
                List<BarEntry> entries = new ArrayList<>();
                for (KpiSeries series : kpiSection.getSeriesList()) {
                    double entryValue = Double.NaN;
                    if (pointIndex < series.getValues().size()) {
                        entryValue = series.getValues().get(pointIndex).getValue();
                    }

                    BarEntry entry = new BarEntry(entryValue);
                    // Color.parseColor throws IllegalArgumentException if a series colour string
                    // cannot be parsed.
                    entry.setColor(Color.parseColor(series.getColor()));

                    entries.add(entry);
                }

                BarValue barValue = new BarValue(entries);
                barValues.add(barValue);
            }
            BarDataSet set = new BarDataSet(barValues);

            ChartData data = new ChartData(xVals);
            data.setBarDataSets(set);
            data.applySelection(3, 0, 0, 0);
            chart.setData(data);
            // onBarSelected reads barEntryIndex as the series index, which matches the
            // series-order entries built above.
            chart.setSelectType(BarLineChartView.SelectType.BAR_STACK_SET);

            handleSelectedSeries();
        }
    }

    @Override
    protected void onNextSeries() {
        chart.onPipkaClick();
    }

    private void handleSelectedSeries() {
        // Only updateHeader has an effect; a series index past the list, for example one kept from
        // a previous section with more series, leaves the header unchanged.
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
        // Entry k in a group is series k, because entries were added in series-list order.
        selectedSeriesIndex = barEntryIndex;
        selectedPointIndex = barValueIndex;
        handleSelectedSeries();
    }

    /**
     * This chart builds no line data sets, so a line selection has no series to map to.
     */
    @Override
    public void onLineSelected(int lineDataSetIndex, int lineValueIndex) {

    }

    @Override
    public void onXValueChanged(int xValue) {
        // Keeps the selected series and moves only the point.
        selectedPointIndex = xValue;
        handleSelectedSeries();
    }
}
