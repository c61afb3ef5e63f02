/*
 * Display model pairing a title and a point list with a running total of their values, plus a
 * percentage the caller sets. The total is recomputed in the constructor and in setData.
 */
package ru.wellalix.ceoboard.models.entity.trend;

import java.util.List;

public class TrendDataToShow {
    private String title;
    private double sumValue;
    private List<TrendCategoryDataPoint> data;
    private double percentValue;
    private boolean isSum;

    public TrendDataToShow(String title, List<TrendCategoryDataPoint> data, boolean isSum) {
        this.title = title;
        this.data = data;
        this.isSum = isSum;
        updateSumValue();
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public double getSumValue() {
        return sumValue;
    }

    public List<TrendCategoryDataPoint> getData() {
        return data;
    }

    public void setData(List<TrendCategoryDataPoint> data) {
        this.data = data;
        updateSumValue();
    }

    public double getPercentValue() {
        return percentValue;
    }

    public void setPercentValue(double percentValue) {
        this.percentValue = percentValue;
    }

    public boolean isSum() {
        return isSum;
    }

    /**
     * Sums all point values; for example, 2.5 and 4 give 6.5. When data is null, the previous
     * total is kept, which is 0 at first. Changes to the points themselves need an explicit call
     * here.
     */
    public void updateSumValue() {
        if (getData() != null) {
            sumValue = 0.0;
            for (TrendCategoryDataPoint trendCategoryDataPoint: getData()) {
                sumValue += trendCategoryDataPoint.getValue();
            }
        }
    }
}
