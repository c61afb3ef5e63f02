/*
 * Stores one Observer and notifies it with null arguments; setObserver must run before
 * notifyDataSetChanged, which otherwise fails on a null field.
 */
package ru.wellalix.mmchartlibrary.chart.model;

import java.util.Observer;

public abstract class BaseChartAdapter implements ChartAdapter {
    private Observer observer;

    @Override
    public void setObserver(Observer observer) {
        this.observer = observer;
    }

    @Override
    public abstract Paintable getChart();

    public void notifyDataSetChanged(){
        observer.update(null, null);
    }
}
