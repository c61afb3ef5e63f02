/*
 * Holds the bar values of one series and finds its extremes, skipping values whose max or min is
 * NaN.
 */
package ru.wellalix.chart;

import java.util.List;

/**
 * Набор значений для столбчатой диаграммы
 */
public class BarDataSet {

    List<BarValue> values;

    boolean cornerRadius;

    /**
     * @param values - значения столбцов
     */
    public BarDataSet(List<BarValue> values) {
        this.values = values;
    }

    public List<BarValue> getValues() {
        return values;
    }

    public void setValues(List<BarValue> values) {
        this.values = values;
    }

    public void setCornerRadius(boolean cornerRadius) {
        this.cornerRadius = cornerRadius;
    }

    public float getMaxValue() {
        // Starts at 0, so the result is never negative; an empty list gives 0.
        float max = 0;
        for (BarValue barValue : values) {
            max = Math.max(max, Float.isNaN(barValue.getMaxValue()) ? max : barValue.getMaxValue());
        }
        return max;
    }

    public float getMinValue() {
        // An empty list, or one where every min is NaN, returns Float.MAX_VALUE.
        float min = Float.MAX_VALUE;
        for (BarValue barValue : values) {
            min = Math.min(min, Float.isNaN(barValue.getMinValue()) ? min : barValue.getMinValue());
        }
        return min;
    }

}
