/*
 * Wraps an MPAndroidChart bar chart in a FrameLayout and builds it once, from a list of KPI
 * values, in the two-argument constructor. Each value becomes one bar, with the value's index as x
 * and the value itself as the height. Description, legend, labels, grids, zooming and highlighting
 * are all switched off, so only single-color bars and a baseline remain. Only the two-argument
 * constructor creates the inner chart, so setOnChartClickListener relies on that constructor
 * having been used; after the one-argument constructor barChart is still null.
 */
package ru.wellalix.chart.monitor;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.FrameLayout;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

import java.util.ArrayList;
import java.util.List;

import ru.wellalix.ceoboard.R;
import ru.wellalix.ceoboard.models.entity.kpi.KpiValue;

public class MonitorBarChart extends FrameLayout {

    private static final float X_AXIS_LINE_WIDTH = 2f;

    private BarChart barChart;

    /**
     * Read only in init, where each value is copied into a BarEntry, so later changes to this list
     * do not reach the chart.
     */
    private List<KpiValue> kpiValueList;

    public MonitorBarChart(@NonNull Context context) {
        super(context);
    }

    public MonitorBarChart(@NonNull Context context, List<KpiValue> kpiValueList) {
        this(context);
        this.kpiValueList = kpiValueList;
        init();
    }

    private void init() {
        barChart = new BarChart(getContext());
        // Zero offsets let the bars fill the whole view; no room is kept for axis labels because
        // every label is hidden below.
        barChart.setViewPortOffsets(0, 0, 0, 0);

        List<BarEntry> entries = new ArrayList<>();
        // Becomes true as soon as any value is zero or negative; for example, values 3, 0, 5 set
        // it at the second item.
        boolean zeroValueExists = false;
        for (KpiValue kpiValue : kpiValueList) {
            entries.add(new BarEntry((float)kpiValue.getIndex(),(float)kpiValue.getValue()));
            if (kpiValue.getValue() <= 0) {
                zeroValueExists = true;
            }
        }
        // The data-set label is never shown, because the legend is disabled below.
        BarDataSet lineDataSet = new BarDataSet(entries, "test");
        lineDataSet.setDrawValues(false);
        lineDataSet.setHighlightEnabled(false);
        lineDataSet.setColor(ContextCompat.getColor(getContext(), R.color.monitor_report_blue_color));
        barChart.setData(new BarData(lineDataSet));
        barChart.getDescription().setEnabled(false);
        barChart.getLegend().setEnabled(false);
        // The left axis stays enabled even though its line, grid and labels are hidden, because it
        // is the axis that draws the zero line configured next.
        barChart.getAxisLeft().setEnabled(true);
        barChart.getAxisLeft().setDrawAxisLine(false);
        barChart.getAxisLeft().setDrawGridLines(false);
        barChart.getAxisLeft().setDrawLabels(false);
        barChart.getAxisLeft().setDrawLimitLinesBehindData(false);
        barChart.getAxisLeft().setDrawTopYLabelEntry(false);
        barChart.getAxisLeft().setDrawZeroLine(true);
        barChart.getAxisLeft().setZeroLineColor(ContextCompat.getColor(getContext(), R.color.monitor_report_blue_color));
        barChart.getAxisLeft().setZeroLineWidth(X_AXIS_LINE_WIDTH);
        // With a zero or negative value, the bottom x-axis line is hidden and the left axis's zero
        // line is left as the baseline; with only positive values, the x-axis line is drawn at the
        // bottom as well.
        barChart.getXAxis().setDrawAxisLine(zeroValueExists ? false : true);
        barChart.getXAxis().setDrawGridLines(false);
        barChart.getXAxis().setDrawLabels(false);
        barChart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
        barChart.getXAxis().setAxisLineWidth(X_AXIS_LINE_WIDTH);
        barChart.getXAxis().setAxisLineColor(ContextCompat.getColor(getContext(), R.color.monitor_report_blue_color));
        barChart.getAxisRight().setEnabled(false);
        barChart.setDrawGridBackground(false);
        barChart.setDoubleTapToZoomEnabled(false);
        barChart.setScaleEnabled(false);

        addView(barChart);
    }

    public void setOnChartClickListener(View.OnClickListener onClickListener) {
        barChart.setOnClickListener(onClickListener);
    }
}
