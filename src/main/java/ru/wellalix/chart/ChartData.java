/*
 * Holds the x labels, the bar and line data sets, and a selection made of a kind, a set index, a
 * value index and an entry index. getMinValue and getMaxValue give value bounds across both kinds
 * of set. getSelectedValue resolves the current selection to a number. selectNextSet and
 * selectNextEntry move the selection. The applySelection methods return true only when the stored
 * selection actually changed.
 */
package ru.wellalix.chart;

import java.util.ArrayList;
import java.util.List;

public class ChartData {

    /**
     * Selection kinds stored in selected; SELECTED_NONE is the initial state.
     */
    public static final int SELECTED_NONE = 1;
    public static final int SELECTED_LINE = 2;
    public static final int SELECTED_BAR = 3;

    protected List<String> xValues;
    protected List<BarDataSet> barDataSets = new ArrayList<>();
    protected List<LineDataSet> lineDataSets = new ArrayList<>();

    private int selected = SELECTED_NONE;
    private int valueIndex;
    private int setIndex;
    private int entryIndex;

    public ChartData(List<String> xValues) {
        this.xValues = xValues;
    }

    /**
     * Keeps the given list itself, whereas the varargs overload below builds a new ArrayList.
     */
    public void setBarDataSets(List<BarDataSet> barDataSets) {
        this.barDataSets = barDataSets;
    }

    public void setBarDataSets(BarDataSet... barDataSets) {
        this.barDataSets = new ArrayList<>();
        for (BarDataSet barDataSet : barDataSets) {
            this.barDataSets.add(barDataSet);
        }
    }

    public void setLineDataSets(List<LineDataSet> lineDataSets) {
        this.lineDataSets = lineDataSets;
    }

    public void setLineDataSets(LineDataSet... lineDataSets) {
        this.lineDataSets = new ArrayList<>();
        for (LineDataSet lineDataSet : lineDataSets) {
            this.lineDataSets.add(lineDataSet);
        }
    }

    public boolean applySelection(int selected, int setIndex, int valueIndex, int entryIndex) {
        if (this.selected != selected || this.setIndex != setIndex || this.valueIndex != valueIndex || this.entryIndex != entryIndex) {
            this.selected = selected;
            this.setIndex = setIndex;
            this.valueIndex = valueIndex;
            this.entryIndex = entryIndex;
            return true;
        }
        return false;
    }

    /**
     * Changes only the value index; the kind, the set index and the entry index stay as they were.
     */
    public boolean applySelection(int pointIndex) {
        if (this.valueIndex != pointIndex) {
            this.valueIndex = pointIndex;
            return true;
        }
        return false;
    }

    int getSelected() {
        return selected;
    }

    int getSetIndex() {
        return setIndex;
    }

    int getValueIndex() {
        return valueIndex;
    }

    int getEntryIndex() {
        return entryIndex;
    }

    public float getMaxValue() {
        // Starting at 1 means the result is at least 1 for ordinary values, even when every value
        // is negative or there are no sets.
        float maxValue = 1;
        for (BarDataSet set : barDataSets) {
            maxValue = Math.max(maxValue, set.getMaxValue());
        }
        for (LineDataSet set : lineDataSets) {
            maxValue = Math.max(maxValue, set.getMaxValue());
        }

        return maxValue;
    }

    public float getMinValue() {
        float minValue = Float.MAX_VALUE;
        for (BarDataSet set : barDataSets) {
            minValue = Math.min(minValue, set.getMinValue());
        }
        for (LineDataSet set : lineDataSets) {
            minValue = Math.min(minValue, set.getMinValue());
        }

        // With no sets, the sentinel remains and the minimum becomes 0.
        if (minValue == Float.MAX_VALUE) minValue = 0;

        float maxValue = getMaxValue();
        // Guarantees min < max. Example: every value is 7, so min 7 >= max 7 and min becomes 0.
        if (minValue >= maxValue) {
            minValue = maxValue > 0 ? 0 : maxValue - 1;
        }

        return minValue;
    }

    public float getSelectedValue() {
        // NaN is returned for SELECTED_NONE or when an index is past the end of its list; only the
        // upper bounds are checked.
        float value = Float.NaN;
        if (selected == SELECTED_LINE) {
            if (setIndex < lineDataSets.size()) {
                LineDataSet set = lineDataSets.get(setIndex);
                if (valueIndex < set.getValues().size()) {
                    value = set.getValues().get(valueIndex).value;
                }
            }
        } else if (selected == SELECTED_BAR) {
            if (setIndex < barDataSets.size()) {
                BarDataSet set = barDataSets.get(setIndex);
                if (valueIndex < set.getValues().size()) {
                    BarValue barValue = set.getValues().get(valueIndex);
                    if (entryIndex < barValue.entries.size()) {
                        BarEntry selectedEntry = barValue.entries.get(entryIndex);
                        // For bars the result is the running total of the non-NaN entries from 0
                        // to entryIndex that share the selected entry's sign. Example: entries [2,
                        // -3, 4] give 6 at entryIndex 2 and -3 at entryIndex 1.
                        for (int i = 0; i <= entryIndex; i++) {
                            BarEntry entry = barValue.entries.get(i);
                            if (!Float.isNaN(entry.value)) {
                                if (Float.isNaN(value)) value = 0;
                                if (selectedEntry.value >= 0 && entry.value >= 0 || selectedEntry.value < 0 && entry.value < 0)
                                    value += entry.value;
                            }
                        }
                    }
                }
            }
        }
        return value;
    }

    /**
     * Cycles through the set indices of the current kind. Past the last one it moves to the other
     * kind if that kind has sets, and restarts at index 0 either way. SELECTED_NONE is left
     * unchanged, as are the value and entry indices.
     */
    public void selectNextSet() {
        if (selected == SELECTED_BAR) {
            setIndex++;
            if (setIndex == barDataSets.size()) {
                if (lineDataSets.size() > 0) {
                    selected = SELECTED_LINE;
                }
                setIndex = 0;
            }
        } else if (selected == SELECTED_LINE) {
            setIndex++;
            if (setIndex == lineDataSets.size()) {
                if (barDataSets.size() > 0) {
                    selected = SELECTED_BAR;
                }
                setIndex = 0;
            }
        }
    }

    public void selectNextEntry() {
        // Reads bar sets whatever the selected kind is; setIndex and valueIndex must be valid bar
        // indices, or get throws.
        BarDataSet set = barDataSets.get(setIndex);
        BarValue barValue = set.values.get(valueIndex);

        entryIndex++;
        // Wraps to the first entry after the last one.
        if (entryIndex == barValue.entries.size()) {
            entryIndex = 0;
        }
    }

}
