/*
 * Base for charts that draw a list of ValuePoint entries, holding the points plus a shared paint
 * and axis settings for subclasses to read when drawing.
 */
package ru.wellalix.mmchartlibrary.chart.model;

import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseChart extends Paintable {
    protected List<ValuePoint> points = new ArrayList<>();    // точки для поэлементной прорисовки
    protected Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected boolean showAxis;    // надо ли рисовать оси
    protected int axisColor = DEFAULT_AXIS_COLOR;

    /**
     * The given list itself is kept, not copied, so later changes by the caller reach the chart;
     * null keeps the empty list.
     */
    public BaseChart(List<ValuePoint> points) {
        if (points != null)
            this.points = points;
    }

    public void addPoint(ValuePoint point) {
        points.add(point);
    }

    /**
     * Unlike the varargs form, a null list is not skipped; addAll throws on it.
     */
    public void addPoints(List<ValuePoint> points) {
        this.points.addAll(points);
    }

    public void addPoints(ValuePoint... points) {
        if (points != null)
            for (ValuePoint point : points) {
                this.points.add(point);
            }
    }

    public List<ValuePoint> getPoints() {
        return points;
    }

    public void clear() {
        points.clear();
    }

    public boolean isShowAxis() {
        return showAxis;
    }

    public void setShowAxis(boolean showAxis) {
        this.showAxis = showAxis;
    }

    public int getAxisColor() {
        return axisColor;
    }

    public void setAxisColor(int axisColor) {
        this.axisColor = axisColor;
    }

    /**
     * Returns zero here whatever minYValue is; subclasses may override it.
     */
    protected float getMarginHeight(float minYValue) {
        float marginHeight = 0;
        return marginHeight;
    }

}
