/*
 * Overlays a bar chart and a line chart of equal length on one shared vertical scale. draw
 * collects the points of both charts and finds their common max and min. It clears both charts'
 * axis flags and turns the bar chart's back on only when showAxis is set. It then draws the bars
 * first and the line over them.
 */
package ru.wellalix.mmchartlibrary.chart;

import android.graphics.Canvas;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import ru.wellalix.mmchartlibrary.chart.model.Paintable;
import ru.wellalix.mmchartlibrary.chart.model.ValuePoint;

public class LineBarChart extends Paintable {

    private BarChart barChart;
    private LineChart lineChart;
    protected boolean showAxis;

    public LineBarChart(BarChart barChart, LineChart lineChart) {
        this.barChart = barChart;
        this.lineChart = lineChart;
    }

    @Override
    public void draw(View view, Canvas canvas) {
        if (barChart == null || barChart.getPoints() == null) {
            return;
        }

        if (lineChart == null || lineChart.getPoints() == null) {
            return;
        }

        List< ValuePoint > pointsB = barChart.getPoints();

        List< ValuePoint > pointsL = lineChart.getPoints();
        //means that points should be same in both charts
        if (pointsB.size() != pointsL.size()) {
            return;
        }

        float max = -Float.MAX_VALUE;
        // Starting min at 0 keeps it at or below zero, so with all-positive data both charts are
        // scaled from zero; NaN values are left out of both bounds.
        float min = 0;

        List< ValuePoint > points = new ArrayList<>();
        points.addAll(pointsB);
        points.addAll(pointsL);

        for (ValuePoint point : points) {
            if (!Double.isNaN(point.getValue())) {
                max = Math.max(max, point.getValueFloat());
                min = Math.min(min, point.getValueFloat());
            }
        }

        // Both flags are cleared first so that only the bar chart is ever asked to show an axis.
        barChart.setShowAxis(false);
        lineChart.setShowAxis(false);
        if (showAxis) {
            barChart.setShowAxis(true);
        }

        barChart.drawBars(view, canvas, max, min);
        lineChart.drawLine(view, canvas, max, min);
    }

    public void setShowAxis(boolean showAxis) {
        this.showAxis = showAxis;
    }
}
