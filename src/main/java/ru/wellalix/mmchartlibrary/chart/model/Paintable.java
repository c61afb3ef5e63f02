/*
 * Root of the drawable charts: subclasses implement draw on a view's canvas and may override the
 * measure hooks, which by default return the size they are given. Shared default colors are kept
 * as constants.
 */
package ru.wellalix.mmchartlibrary.chart.model;

import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

public abstract class Paintable {
    protected static final int DEFAULT_COLOR = Color.parseColor("#238c00");
    protected static final int DEFAULT_AXIS_COLOR = Color.parseColor("#CCCCCC");
    protected static final int NEGATIVE_COLOR = Color.parseColor("#FF0000");

    public Paintable() {
    }

    public abstract void draw(View view, Canvas canvas);
    public int onMesureWidth(int width) {
        return width;
    }

    public int onMesureHeight(int height) {
        return height;
    }
}
