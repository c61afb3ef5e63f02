// Stand-in for MPAndroidChart (com.github.mikephil.charting), which is not served at a version with
// the API this app calls (3.0.x). Only the members the app calls, drawing the data simply.
package com.github.mikephil.charting.data;

import android.graphics.Color;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

public class LineDataSet extends DataSet<Entry> {

    public enum Mode {
        LINEAR, STEPPED, CUBIC_BEZIER, HORIZONTAL_BEZIER
    }

    private Mode mode = Mode.LINEAR;
    private final List<Integer> circleColors = new ArrayList<>();
    private float circleRadius = 4f;
    private boolean drawCircles = true;
    private boolean drawCircleHole = true;
    private boolean drawFilled = false;
    private Drawable fillDrawable;
    private int fillColor = Color.rgb(140, 234, 255);
    private int fillAlpha = 85;
    private float lineWidth = 1f;
    private boolean drawVerticalHighlightIndicator = true;
    private boolean drawHorizontalHighlightIndicator = true;
    private int highLightColor = Color.rgb(255, 187, 115);

    public LineDataSet(List<Entry> values, String label) {
        super(values, label);
        circleColors.add(Color.rgb(140, 234, 255));
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public Mode getMode() {
        return mode;
    }

    public void setCircleColors(List<Integer> colors) {
        circleColors.clear();
        circleColors.addAll(colors);
    }

    public int getCircleColor(int index) {
        return circleColors.isEmpty() ? getColor() : circleColors.get(index % circleColors.size());
    }

    /** In dp, as the library takes it. */
    public void setCircleRadius(float radius) {
        // Any value is kept in this stub. The library ignores a radius under 1 dp and logs an
        // error instead.
        circleRadius = radius;
    }

    public float getCircleRadius() {
        return circleRadius;
    }

    public void setDrawCircles(boolean drawCircles) {
        this.drawCircles = drawCircles;
    }

    public boolean isDrawCirclesEnabled() {
        return drawCircles;
    }

    public void setDrawCircleHole(boolean drawCircleHole) {
        this.drawCircleHole = drawCircleHole;
    }

    public boolean isDrawCircleHoleEnabled() {
        return drawCircleHole;
    }

    public void setDrawFilled(boolean drawFilled) {
        this.drawFilled = drawFilled;
    }

    public boolean isDrawFilledEnabled() {
        return drawFilled;
    }

    public void setFillDrawable(Drawable fillDrawable) {
        this.fillDrawable = fillDrawable;
    }

    public Drawable getFillDrawable() {
        return fillDrawable;
    }

    public int getFillColor() {
        return fillColor;
    }

    public int getFillAlpha() {
        return fillAlpha;
    }

    /**
     * Always 1 in this stub, which has no setter. The library defaults the line width to 2.5 dp
     * and lets it be set.
     */
    public float getLineWidth() {
        return lineWidth;
    }

    /**
     * Neither this class nor LineChart reads these highlight settings. The library uses them to
     * draw vertical and horizontal lines in the highlight colour through a highlighted entry.
     */
    public void setDrawHighlightIndicators(boolean enabled) {
        drawVerticalHighlightIndicator = enabled;
        drawHorizontalHighlightIndicator = enabled;
    }

    public void setDrawVerticalHighlightIndicator(boolean enabled) {
        drawVerticalHighlightIndicator = enabled;
    }

    public void setDrawHorizontalHighlightIndicator(boolean enabled) {
        drawHorizontalHighlightIndicator = enabled;
    }

    public void setHighLightColor(int color) {
        highLightColor = color;
    }
}
