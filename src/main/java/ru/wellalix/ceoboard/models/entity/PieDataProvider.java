package ru.wellalix.ceoboard.models.entity;

/**
 * One slice of a pie chart. The chart merges small slices with addData, recomputes their sums
 * with updateSumValue and sets each slice's share with setPercentValue.
 */
public interface PieDataProvider {

    String getTitle();

    void setTitle(String title);

    int getIntColor();

    double getSumValue();

    double getPercentValue();

    void setPercentValue(double percentValue);

    void updateSumValue();

    PieDataProvider copy();

    void addData(PieDataProvider pieDataProvider);
}
