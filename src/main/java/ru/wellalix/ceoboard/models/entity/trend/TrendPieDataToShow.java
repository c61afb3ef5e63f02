/*
 * Holds trend category points for a pie chart plus an int colour. copy builds a new instance over
 * a fresh list, so adding to the copy leaves this list unchanged, then carries over colour and
 * percent value.
 */
package ru.wellalix.ceoboard.models.entity.trend;

import java.util.ArrayList;
import java.util.List;

import ru.wellalix.ceoboard.models.entity.PieDataProvider;

public class TrendPieDataToShow extends TrendDataToShow implements PieDataProvider {
    private int color;

    public TrendPieDataToShow(String title, List<TrendCategoryDataPoint> data, boolean isSum) {
        super(title, data, isSum);
    }

    public void setColor(int color) {
        this.color = color;
    }

    /**
     * Returns a new ArrayList with the current points in order, or an empty one when data is null;
     * the point objects themselves are shared.
     */
    private List<TrendCategoryDataPoint> clonedList() {
        List<TrendCategoryDataPoint> data;
        if (getData() == null)
            data = new ArrayList<>();
        else {
            data = new ArrayList<>();
            data.addAll(getData());
        }
        return data;
    }

    @Override
    public TrendPieDataToShow copy() {
        TrendPieDataToShow trendPieDataToShow = new TrendPieDataToShow(getTitle(), clonedList(),
                isSum());
        trendPieDataToShow.setColor(getIntColor());
        trendPieDataToShow.setPercentValue(getPercentValue());
        return trendPieDataToShow;
    }

    @Override
    public void addData(PieDataProvider pieDataProvider) {
        // Casts without a check, so another provider type throws; null or empty input is skipped,
        // and appending needs this object's own list to be non-null and modifiable.
        List<TrendCategoryDataPoint> dataPoints = ((TrendPieDataToShow) pieDataProvider).getData();
        if (dataPoints != null && !dataPoints.isEmpty()) {
            getData().addAll(dataPoints);
        }
    }

    @Override
    public int getIntColor() {
        return color;
    }
}
