/*
 * Draws several LineChart1 series on one canvas with a common vertical scale. The constructor
 * computes the shared max and min once over the non-NaN values of every series, so later changes
 * to their points do not move the scale. draw passes those bounds to each series' drawLine in list
 * order, so later series paint over earlier ones, and then logs the elapsed nanoseconds.
 */
package ru.wellalix.mmchartlibrary.chart;

import android.graphics.Canvas;
import android.util.Log;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import ru.wellalix.mmchartlibrary.chart.model.Paintable;
import ru.wellalix.mmchartlibrary.chart.model.ValuePoint;

/**
 * For drawing several lines on one graph with a common scale.
 */
public class LinesChart extends Paintable {

    private float maxValue = -Float.MAX_VALUE;
    private float minValue = Float.MAX_VALUE;

    private List< LineChart1 > lineCharts;
    /**
     * Length of the longest series, found in the constructor.
     */
    private int pointsCount = 0;
    protected boolean showAxis;

    public LinesChart(List< LineChart1 > lineCharts) {
        this.lineCharts = lineCharts;
        if (lineCharts != null && lineCharts.size() > 0) {

            List< ValuePoint > points = new ArrayList<>();
            for (LineChart lineChart : lineCharts) {
                points.addAll(lineChart.getPoints());
                pointsCount = Math.max(pointsCount, lineChart.getPoints().size());
            }

            for (ValuePoint point : points) {
                if (!Double.isNaN(point.getValue())) {
                    maxValue = Math.max(maxValue, point.getValueFloat());
                    minValue = Math.min(minValue, point.getValueFloat());
                }
            }
        }
    }

    @Override
    public void draw(View view, Canvas canvas) {

        long time = System.nanoTime();

        if (lineCharts != null && lineCharts.size() > 0) {
            for (int i = 0; i < lineCharts.size(); i++) {
                LineChart lineChart = lineCharts.get(i);
                // Only the first series may draw the zero line, so it appears once. Each series
                // still spaces its x slots by its own point count.
                if (i == 0 && showAxis) {
                    lineChart.setShowAxis(true);
                } else {
                    lineChart.setShowAxis(false);
                }
                lineChart.drawLine(view, canvas, maxValue, minValue);
            }
        }

        time = System.nanoTime() - time;
        Log.d("LineChart", "time " + time);
    }

    public void setShowAxis(boolean showAxis) {
        this.showAxis = showAxis;
    }
}
