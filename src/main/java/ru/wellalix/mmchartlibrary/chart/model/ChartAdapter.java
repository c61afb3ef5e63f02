/*
 * Contract for supplying a chart to draw and accepting a change observer.
 */
package ru.wellalix.mmchartlibrary.chart.model;

import java.util.Observer;

public interface ChartAdapter {
    void setObserver(Observer observer);
    Paintable getChart();
}
