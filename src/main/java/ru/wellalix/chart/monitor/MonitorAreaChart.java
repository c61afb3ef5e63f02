/*
 * Builds one MPAndroidChart LineChart from a list of KPI values in the two-argument constructor
 * and adds it as the only child of this FrameLayout. Only init creates lineChart, so
 * setOnChartClickListener works only after the two-argument constructor. The legend, description,
 * grid lines, axis labels and right axis are all off, and the viewport has no offsets.
 */
package ru.wellalix.chart.monitor;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.FrameLayout;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import java.util.ArrayList;
import java.util.List;

import ru.wellalix.ceoboard.R;
import ru.wellalix.ceoboard.models.entity.kpi.KpiValue;

/**
 * A filled cubic line chart over the KPI values, drawn like MonitorIndicatorAreaChart in its
 * default blue palette. Circles show only on the last two points.
 */
public class MonitorAreaChart extends FrameLayout {

    private static final float CIRCLE_RADIUS = 5f;
    private static final float X_AXIS_LINE_WIDTH = 2f;

    private LineChart lineChart;

    private List<KpiValue> kpiValueList;

    public MonitorAreaChart(@NonNull Context context) {
        super(context);
    }

    public MonitorAreaChart(@NonNull Context context, List<KpiValue> kpiValueList) {
        this(context);
        // The list must be set before init, which iterates it; a null list would throw there.
        this.kpiValueList = kpiValueList;
        init();
    }

    private void init() {
        int color = ContextCompat.getColor(getContext(), R.color.monitor_report_blue_color);
        lineChart = new LineChart(getContext());
        // Zero offsets let the plot fill the whole view, with no room kept for labels.
        lineChart.setViewPortOffsets(0, 0, 0, 0);

        List<Entry> entries = new ArrayList<>();
        List<Integer> circleColors = new ArrayList<>();
        for (KpiValue kpiValue : kpiValueList) {
            // The x position comes from the KPI's own index, as for the bar tile, so removed
            // values leave their gap.
            entries.add(new Entry((float) kpiValue.getIndex(), (float) kpiValue.getValue()));
        }
        // Only the last two points get a visible circle; colours match entries by index.
        for (int j = 0; j < entries.size(); j++) {
            // With 5 entries, indices 3 and 4 get the line colour and 0 to 2 a fully transparent
            // one; with a single entry, that entry gets the colour.
            circleColors.add(j >= entries.size() - 2 ? color
                    : ContextCompat.getColor(getContext(), R.color.transparent_full));
        }
        // The label is never shown, since the legend is disabled below.
        LineDataSet lineDataSet = new LineDataSet(entries, "test");
        lineDataSet.setDrawValues(false);
        lineDataSet.setDrawCircles(true);
        lineDataSet.setCircleRadius(CIRCLE_RADIUS);
        lineDataSet.setCircleColors(circleColors);
        // Without a hole, each visible circle is a solid dot in the line colour.
        lineDataSet.setDrawCircleHole(false);
        lineDataSet.setHighlightEnabled(false);
        lineDataSet.setMode(LineDataSet.Mode.CUBIC_BEZIER);
        lineDataSet.setDrawFilled(true);
        lineDataSet.setFillDrawable(ContextCompat.getDrawable(getContext(), R.drawable.monitor_area_gradient));
        lineDataSet.setColor(color);
        lineChart.setData(new LineData(lineDataSet));
        lineChart.getDescription().setEnabled(false);
        lineChart.getLegend().setEnabled(false);
        // The left axis stays enabled only for its zero line, drawn in the line colour; its own
        // line, grid and labels are hidden.
        lineChart.getAxisLeft().setEnabled(true);
        lineChart.getAxisLeft().setDrawAxisLine(false);
        lineChart.getAxisLeft().setDrawGridLines(false);
        lineChart.getAxisLeft().setDrawLabels(false);
        lineChart.getAxisLeft().setDrawZeroLine(true);
        lineChart.getAxisLeft().setZeroLineColor(color);
        lineChart.getXAxis().setDrawAxisLine(false);
        lineChart.getXAxis().setDrawGridLines(false);
        lineChart.getXAxis().setDrawLabels(false);
        lineChart.getXAxis().setAxisLineWidth(X_AXIS_LINE_WIDTH);
        lineChart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
        lineChart.getXAxis().setAxisLineColor(color);
        lineChart.getAxisRight().setEnabled(false);
        lineChart.setDrawGridBackground(false);
        // Double-tap zoom and scaling are off, so the tile's scale stays fixed under touches.
        lineChart.setDoubleTapToZoomEnabled(false);
        lineChart.setScaleEnabled(false);

        addView(lineChart);
    }

    /**
     * The listener goes on the inner LineChart, which covers this view, not on the FrameLayout
     * itself.
     */
    public void setOnChartClickListener(View.OnClickListener onClickListener) {
        lineChart.setOnClickListener(onClickListener);
    }
}
