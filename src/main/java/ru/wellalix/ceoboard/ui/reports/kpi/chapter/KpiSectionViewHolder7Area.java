/*
 * Draws a KPI section as a filled area chart with one colored line per series, and keeps the
 * header above the chart in step with the selected series and point. bindSection maps point titles
 * to X-axis labels and each series to a filled line data set in the series color, then fills the
 * header for series 0, point 0. Chart callbacks change selectedSeriesIndex and selectedPointIndex
 * and re-run handleSelectedSeries, which reads the stored kpiSection. Touch drags on the chart
 * tell the parent ViewGroup to stop intercepting, so the gesture stays with the chart.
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
import ru.wellalix.chart.BarLineChartView;
import ru.wellalix.chart.ChartData;
import ru.wellalix.chart.LineDataSet;
import ru.wellalix.chart.LineValue;

public class KpiSectionViewHolder7Area extends KpiSectionViewHolderWithHeader implements BarLineChartView.OnValueSelectedListener {

    public static final int viewResId = R.layout.item_kpi_section_7;

    /**
     * Configured once in the constructor and reused on every rebind of this holder.
     */
    private final BarLineChartView chart;

    /**
     * Kept so chart callbacks that arrive after binding can look up series, points and values.
     */
    private KpiSection kpiSection;
    /**
     * Position in the series list. A line tap sets it, and each bind resets it to 0.
     */
    private int selectedSeriesIndex = 0;
    /**
     * Position in both the point list and the selected series' values. A line tap or an X-axis
     * change sets it.
     */
    private int selectedPointIndex = 0;
    private float maxValue = -9.223372E18F;


    public KpiSectionViewHolder7Area(View itemView)
    {
        super(itemView);
        chart = (BarLineChartView)itemView.findViewById(R.id.chart);
        chart.setOnValueSelectedListener(this);
        // Raw touches go to the inherited onChartSeekBarTouch.
        chart.setOnTouchListener(this::onChartSeekBarTouch);
        // The boolean tells the parent whether to stop intercepting touch events. The parent is
        // resolved on each call, so a detached item, whose parent is null, is skipped.
        chart.setExternalTouchHandler(move -> {
            ViewParent viewParent = itemView.getParent();
            if (viewParent != null) {
                if (viewParent instanceof ViewGroup) {
                    ViewGroup vg = (ViewGroup) viewParent;
                    vg.requestDisallowInterceptTouchEvent(move);
                }
            }
        });
    }

    @Override
    public void bindSection(KpiSection section)
    {
        super.bindSection(section);

        kpiSection = section;
        // Reset on each bind so a recycled holder does not carry a selection into a shorter
        // section.
        selectedSeriesIndex = 0;
        selectedPointIndex = 0;

        // A null or empty series list skips chart setup and the header refresh entirely.
        if(kpiSection.getSeriesList() != null && kpiSection.getSeriesList().size()>0) {
            List<String> xVals = new ArrayList<String>();
            // Point titles become the X labels in order. A series value at index i is plotted
            // against the title at index i.
            List<KpiPoint> points = kpiSection.getPoints();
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
                // An unparseable color string makes Color.parseColor throw
                // IllegalArgumentException, so the whole bind fails.
                set.setColor(Color.parseColor(series.getColor()));
                // Fill uses the same parsed color as the line, so the area under each series
                // matches its stroke.
                set.setFill(true);
                set.setFillColor(Color.parseColor(series.getColor()));
                sets.add(set);
            }
            ChartData data = new ChartData(xVals);
            data.setLineDataSets(sets);

            data.applySelection(2, 0, 0, 0);
            chart.setData(data);
            // Shows series 0 at point 0 in the header, since both indexes were just reset.
            handleSelectedSeries();
        }
    }

    @Override
    protected void onSeriesTitleClick() {
        // The header's series-title tap is handed on to the chart.
        chart.onPipkaClick();
    }

    private void handleSelectedSeries(){
        // A series index from the chart beyond the list leaves the header as it was.
        if (selectedSeriesIndex < kpiSection.getSeriesList().size()) {
            KpiSeries series = null;
            KpiPoint point = null;
            KpiValue value = null;
            if (selectedSeriesIndex < kpiSection.getSeriesList().size()) series = kpiSection.getSeriesList().get(selectedSeriesIndex);
            if (series != null) {
                // Each list is bounds-checked on its own. A point index valid for the points but
                // not for this series passes a null value, for example index 4 with 5 points and 3
                // values.
                if (selectedPointIndex < kpiSection.getPoints().size()) point = kpiSection.getPoints().get(selectedPointIndex);
                if (selectedPointIndex < series.getValues().size()) value = series.getValues().get(selectedPointIndex);
            }
            updateHeader(series, point, value);
        }
    }

    @Override
    public void onBarSelected(int barDataSetIndex, int barValueIndex, int barEntryIndex) {
        //do nothing
    }

    @Override
    public void onLineSelected(int lineDataSetIndex, int lineValueIndex) {
        // Selecting a line switches the header to that series and point at once.
        selectedSeriesIndex = lineDataSetIndex;
        selectedPointIndex = lineValueIndex;
        handleSelectedSeries();
    }

    @Override
    public void onXValueChanged(int xValue) {
        // An X-axis move changes only the point. The selected series stays.
        selectedPointIndex = xValue;
        handleSelectedSeries();
    }
}
