package ru.wellalix.chart;

import java.util.List;

public class BarValue {

    List<BarEntry> entries;

    public List<BarEntry> getEntries() {
        return entries;
    }

    public BarValue(List<BarEntry> entries) {
        this.entries = entries;
    }

    /**
     * Top of the stack: the sum of positive entries, NaN ignored. Entries 3, -2, 5 give 8; with no
     * positive entry the result is 0.
     */
    public float getMaxValue() {
        float rv = 0;
        for(BarEntry be : entries) {
            if(!Float.isNaN(be.value)) {
                if (be.value > 0) {
                    rv += be.value;
                }
            }
        }

        return rv;
    }

    /**
     * Lower end of the stack. If any entry is negative, the result is the sum of the negatives: 3,
     * -2, -4 give -6. Several non-negative entries give 0, and a single entry gives its own value.
     * An empty list or a lone NaN gives Float.MAX_VALUE.
     */
    public float getMinValue() {
        boolean isPositive = false;

        for(BarEntry be : entries) {
            //checks whether any negative value is present
            if (!Float.isNaN(be.value)) {
                if (be.value < 0) {
                    isPositive = true;
                }
            }
        }

        float rv = Float.MAX_VALUE;

        if(isPositive) {
            //if contains negative values - sum negative values as value
            rv = 0;
            for (BarEntry be : entries) {
                //Only negative values counted
                if (!Float.isNaN(be.value)) {
                    if (be.value < 0) {
                        rv += be.value;
                    }
                }
            }
        } else {
            if(entries.size() > 1) {
                //several non-negative entries: the minimum is "0"
                rv = 0;
            } else {
                //in another case, minimal value shows what we need
                for (BarEntry be : entries) {
                    if (!Float.isNaN(be.value)) {
                        rv = Math.min(be.value, rv);
                    }
                }
            }
        }

        return rv;
    }

}
