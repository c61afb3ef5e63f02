package ru.wellalix.mmchartlibrary.chart.model;

/**
 * One piece of a horizontal stacked bar. xIndex is its place in the row (the series), yIndex the
 * row's own index given by the caller (the point). A bar without a value stays 0.
 */
public class ValueBar {
    private final int xIndex;
    private final int yIndex;
    private float value;
    private int color;
    private int colorSelected;
    private String title;

    public ValueBar(int xIndex, int yIndex) {
        this.xIndex = xIndex;
        this.yIndex = yIndex;
    }

    public int getxIndex() {
        return xIndex;
    }

    public int getyIndex() {
        return yIndex;
    }

    public float getValue() {
        return value;
    }

    public void setValue(float value) {
        this.value = value;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getColorSelected() {
        return colorSelected;
    }

    public void setColorSelected(int colorSelected) {
        this.colorSelected = colorSelected;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
