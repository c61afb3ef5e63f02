/*
 * Holds one bar segment: its value, its set, value and entry indices, colors, flags and title.
 * Equality and hash use only the three indices, so two entries at the same position are equal
 * whatever their value or color.
 */
package ru.wellalix.chart;

public class BarEntry {

    int barDataSetIndex;
    int barValueIndex;
    int barEntryIndex;
    int color;
    int selectedColor;
    boolean isFill;
    boolean isCornered;
    String title;

    public float getValue() {
        return value;
    }

    /**
     * Final and set only by the constructors; the double constructor narrows it to float.
     */
    final float value;

    public BarEntry(float value) {
        this.value = value;
    }

    public BarEntry(double val) {
        this.value = (float) val;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getColor() {
        return color;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        BarEntry barEntry = (BarEntry) o;

        // Value, colors, flags and title are left out, so entries are matched by position alone.
        return barDataSetIndex == barEntry.barDataSetIndex &&
                barValueIndex == barEntry.barValueIndex &&
                barEntryIndex == barEntry.barEntryIndex;

    }

    @Override
    public int hashCode() {
        // Combines the same three indices that equals compares, with multiplier 31, so equal
        // entries share a hash.
        int result = barDataSetIndex;
        result = 31 * result + barValueIndex;
        result = 31 * result + barEntryIndex;
        return result;
    }

    @Override
    public String toString() {
        // Leaves out isCornered and title.
        return "BarEntry{" +
                "barDataSetIndex=" + barDataSetIndex +
                ", barValueIndex=" + barValueIndex +
                ", barEntryIndex=" + barEntryIndex +
                ", color=" + color +
                ", selectedColor=" + selectedColor +
                ", isFill=" + isFill +
                ", value=" + value +
                '}';
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
