/*
 * Holds one line of a line chart: its points, colour, optional fill, width, title and index, and
 * finds the largest and smallest point values while skipping NaN points.
 */
package ru.wellalix.chart;

import java.util.List;

/**
 * Набор значений для линейной диаграммы
 */
public class LineDataSet {

    /**
     * Fields are package-private, so other classes of this package can read them directly;
     * lineWidth has a setter but no getter.
     */
    List<LineValue> values;

    int color;

    boolean fill;

    int fillColor;

    float lineWidth;

    int index;

    String title;

    /**
     * @param values - значения точек линии
     */
    public LineDataSet(List<LineValue> values) {
        this.values = values;
    }

    public List<LineValue> getValues() {
        return values;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public boolean isFill() {
        return fill;
    }

    public void setFill(boolean fill) {
        this.fill = fill;
    }

    public int getFillColor() {
        return fillColor;
    }

    public void setFillColor(int fillColor) {
        this.fillColor = fillColor;
    }

    public void setLineWidth(float lineWidth) {
        this.lineWidth = lineWidth;
    }

    /**
     * Position of the set in the chart's line sets; the renderer sets it before drawing.
     */
    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public float getMaxValue() {
        // Starts at 0, so an empty, all-NaN or all-negative set reports 0; values -3, NaN, 5 give
        // 5.
        float max = 0;
        for (LineValue lineValue : values) {
            max = Math.max(max, Float.isNaN(lineValue.value) ? max : lineValue.value);
        }
        return max;
    }

    public float getMinValue() {
        // Starts at Float.MAX_VALUE, which an empty or all-NaN set reports; values 4, NaN, 2 give
        // 2.
        float min = Float.MAX_VALUE;
        for (LineValue lineValue : values) {
            min = Math.min(min, Float.isNaN(lineValue.value) ? min : lineValue.value);
        }
        return min;
    }

}
