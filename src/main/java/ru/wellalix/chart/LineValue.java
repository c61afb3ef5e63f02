/*
 * Holds one immutable float point of a line series, narrowing double input to float, plus a
 * mutable bullet flag.
 */
package ru.wellalix.chart;

public class LineValue {

    protected final float value;

    protected boolean isBullet;

    public float getValue() {
        return value;
    }

    public LineValue(float value) {
        this.value = value;
    }

    public LineValue(double value) {
        this.value = (float) value;
    }
}
