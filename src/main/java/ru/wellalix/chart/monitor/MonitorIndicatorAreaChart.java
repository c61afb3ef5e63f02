/*
 * Builds an MPAndroidChart area chart, a filled cubic-Bezier line, from monitor points, once, in
 * the three-argument constructor. Points are plotted at x = 0, 1, 2 in list order. isDefault
 * switches the line, dot, zero-line and axis colors between a blue and a gray resource and picks
 * one of two gradient fills. Only the last two points get a visible dot. Both the inner chart and
 * this layout are made non-clickable and non-focusable. Attaching a listener through
 * setOnChartClickListener makes the inner chart clickable again, because Android's
 * View.setOnClickListener does that.
 */
package ru.wellalix.chart.monitor;

import android.content.Context;
import android.support.annotation.ColorRes;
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
import java.util.Collections;
import java.util.List;

import ru.wellalix.ceoboard.R;
import ru.wellalix.ceoboard.models.entity.monitor.MonitorPoint;

public class MonitorIndicatorAreaChart extends FrameLayout{

    private static final float CIRCLE_RADIUS = 5f;
    private static final float X_AXIS_LINE_WIDTH = 2f;

    private LineChart lineChart;

    private List<MonitorPoint> pointsList;

    public MonitorIndicatorAreaChart(@NonNull Context context) {
        super(context);
    }

    public MonitorIndicatorAreaChart(@NonNull Context context, List<MonitorPoint> pointsList, boolean isDefault) {
        this(context);
        this.pointsList = pointsList;
        init(isDefault);
    }

    private void init(boolean isDefault) {
        // This single color resource is reused below for the dots, the line, the zero line and the
        // axis line.
        @ColorRes int colorRes = isDefault ? R.color.monitor_report_blue_color : R.color.monitor_report_background_gray;
        lineChart = new LineChart(getContext());
        // Zero offsets let the area fill the whole view, since no labels are drawn.
        lineChart.setViewPortOffsets(0, 0, 0, 0);

        List<Entry> entries = new ArrayList<>();
        List<Integer> circleColors = new ArrayList<>();
        // Counts the points, so after the loop it equals the list size and the next loop starts at
        // the last index.
        int i = 0;
        for (MonitorPoint point : pointsList) {
            entries.add(new Entry(i++,(float)point.getValue()));
        }
        // Only the last two points get a visible circle
        int defaultPointsCount = 0;
        // Colors are appended from the last point backwards: the first two appended, which belong
        // to the last two points, get the chart color and the rest get the transparent color.
        for (int j = i - 1; j >= 0; j--) {
            if (defaultPointsCount >= 2) {
                circleColors.add(getContext().getResources().getColor(R.color.transparent_full));
            } else {
                circleColors.add(getContext().getResources().getColor(colorRes));
                defaultPointsCount++;
            }
        }
        // The reversal puts the colors back in entry order; for example, 5 points give
        // transparent, transparent, transparent, color, color. Without it, the dots would land on
        // the first two points.
        Collections.reverse(circleColors);
        LineDataSet lineDataSet = new LineDataSet(entries, "test");
        lineDataSet.setDrawValues(false);
        lineDataSet.setDrawCircles(true);
        lineDataSet.setCircleRadius(CIRCLE_RADIUS);
        lineDataSet.setCircleColors(circleColors);
        // With no hole, each visible dot is a solid disc in the chart color.
        lineDataSet.setDrawCircleHole(false);
        lineDataSet.setHighlightEnabled(false);
        lineDataSet.setMode(LineDataSet.Mode.CUBIC_BEZIER);
        lineDataSet.setDrawFilled(true);
        // The default chart uses the monitor gradient for its fill and the non-default chart uses
        // the indicator gradient.
        if (isDefault) {
            lineDataSet.setFillDrawable(ContextCompat.getDrawable(getContext(), R.drawable.monitor_area_gradient));
        } else {
            lineDataSet.setFillDrawable(ContextCompat.getDrawable(getContext(), R.drawable.indicator_area_gradient));
        }
        lineDataSet.setColor(ContextCompat.getColor(getContext(), colorRes));
        lineChart.setData(new LineData(lineDataSet));
        lineChart.getDescription().setEnabled(false);
        lineChart.getLegend().setEnabled(false);
        lineChart.getAxisLeft().setEnabled(true);
        lineChart.getAxisLeft().setDrawAxisLine(false);
        lineChart.getAxisLeft().setDrawGridLines(false);
        lineChart.getAxisLeft().setDrawLabels(false);
        lineChart.getAxisLeft().setDrawLimitLinesBehindData(false);
        lineChart.getAxisLeft().setDrawTopYLabelEntry(false);
        lineChart.getAxisLeft().setDrawZeroLine(true);
        lineChart.getAxisLeft().setZeroLineColor(ContextCompat.getColor(getContext(), colorRes));
        // Unlike the bar chart, the x-axis line is never drawn here, so the left axis's zero line
        // is the only baseline.
        lineChart.getXAxis().setDrawAxisLine(false);
        lineChart.getXAxis().setDrawGridLines(false);
        lineChart.getXAxis().setDrawLabels(false);
        lineChart.getXAxis().setAxisLineWidth(X_AXIS_LINE_WIDTH);
        lineChart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
        lineChart.getXAxis().setAxisLineColor(ContextCompat.getColor(getContext(), colorRes));
        lineChart.getAxisRight().setEnabled(false);
        lineChart.setDrawGridBackground(false);
        lineChart.setDoubleTapToZoomEnabled(false);
        lineChart.setScaleEnabled(false);
        lineChart.setClickable(false);
        lineChart.setFocusable(false);
        setClickable(false);
        setFocusable(false);

        addView(lineChart);
    }

    public void setOnChartClickListener(View.OnClickListener onClickListener) {
        lineChart.setOnClickListener(onClickListener);
    }
}
