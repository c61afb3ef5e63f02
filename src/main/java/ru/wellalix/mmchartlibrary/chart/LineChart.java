/*
 * Draws one data series as a polyline with an optional translucent fill, point markers and value
 * labels. draw finds the max and min of the non-NaN values, hands them to drawLine and logs the
 * time taken in nanoseconds. LineBarChart calls drawLine directly with bounds shared with a bar
 * chart. drawLine maps each index to an x slot and each value to a y, then draws segments, the
 * fill, and finally the markers and labels on top. The Paint objects are reused across calls.
 */
package ru.wellalix.mmchartlibrary.chart;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.util.Log;
import android.view.View;

import java.util.List;
import java.util.Locale;

import ru.wellalix.mmchartlibrary.chart.model.BaseChart;
import ru.wellalix.mmchartlibrary.chart.model.ValuePoint;

/**
 * Data model.
 * For drawing line on graph.
 */
public class LineChart extends BaseChart {

    /**
     * Stroke width in dp; drawLine multiplies it by the screen density.
     */
    protected int lineWidth = 1;
    protected int lineColor = DEFAULT_COLOR;
    /**
     * When false, the fill reaches down to the canvas bottom instead of the zero line, and
     * negative markers keep lineColor.
     */
    protected boolean axisEnabled = true;
    protected boolean negativeColorEnabled = false;
    protected Filling fillingMode = Filling.NOT_FILL;

    private Paint axisPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint textPaint = new Paint();
    private Paint fillPaint = new Paint();

    public LineChart(List< ValuePoint > points) {
        super(points);
    }

    public int getLineWidth() {
        return lineWidth;
    }

    public void setLineWidth(int lineWidth) {
        this.lineWidth = lineWidth;
    }

    public int getLineColor() {
        return lineColor;
    }

    public void setLineColor(int lineColor) {
        this.lineColor = lineColor;
    }

    /**
     * Color.parseColor throws IllegalArgumentException for a string it cannot parse, and lineColor
     * then keeps its previous value.
     */
    public void setLineColor(String lineColor) {
        this.lineColor = Color.parseColor(lineColor);
    }

    public boolean isNegativeColorEnabled() {
        return negativeColorEnabled;
    }

    public void setNegativeColorEnabled(boolean negativeColorEnabled) {
        this.negativeColorEnabled = negativeColorEnabled;
    }

    public boolean isAxisEnabled() {
        return axisEnabled;
    }

    public void setAxisEnabled(boolean axisEnabled) {
        this.axisEnabled = axisEnabled;
    }

    public Filling getFillingMode() {
        return fillingMode;
    }

    public void setFillingMode(Filling fillingMode) {
        this.fillingMode = fillingMode;
    }

    @Override
    public void draw(View view, Canvas canvas) {
        float max = -Float.MAX_VALUE;
        float min = Float.MAX_VALUE;

        float originalMax;

        for (ValuePoint point : points) {
            if (!Double.isNaN(point.getValue())) {
                max = Math.max(max, point.getValueFloat());
                min = Math.min(min, point.getValueFloat());
            }
        }

        originalMax = max;

        long time = System.nanoTime();

        drawLine(view, canvas, originalMax, min);

        time = System.nanoTime() - time;
        Log.d("TIME_TEST", "time = " + time + "ns");
    }

    /**
     * Takes the bounds from the caller, so several charts can share one scale. With 4 points on a
     * 400px-wide canvas and no padding, deltaX is 100 and offsetX is 50, which centres the points
     * at x = 50, 150, 250 and 350.
     */
    protected void drawLine(final View view, final Canvas canvas, final float originalMax, final float min) {

        final float height = canvas.getHeight();
        final float width = canvas.getWidth();

        final float density = view.getContext().getResources().getDisplayMetrics().density;
        final float topPadding = view.getPaddingTop() + getMarginHeight(height) + 2 * density;
        final float bottomPadding = view.getPaddingBottom() + getMarginHeight(height) + 2 * density;
        final float leftPadding = view.getPaddingLeft() + 0 * density;
        final float rightPadding = view.getPaddingRight() + 0 * density;

        final float deltaX = (width - leftPadding - rightPadding) / points.size();
        final float offsetX = leftPadding + deltaX / 2f;

        final float deltaOriginalMinMax = originalMax - min;

        // A flat series (max equal to min) gets deltaY 0 instead of a division by zero, so every
        // point lands on the topPadding line. Example: a drawable height of 200 with max 50 and
        // min -50 gives 2px per unit, so 50 maps to topPadding and -50 to topPadding + 200.
        final float deltaY = deltaOriginalMinMax == 0 ? 0 : (height - bottomPadding - topPadding) / deltaOriginalMinMax;

        // y of the zero axis, or the bottom edge when the axis is disabled
        float maxPointY = topPadding + deltaY * originalMax;

        linePaint.setStrokeWidth(lineWidth * density);
        linePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        linePaint.setColor(lineColor);
        textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.BLACK);
        int fillColor = getFillColor(lineColor);
        int negFillColor = getNegativeFillColor();

        //draw axis Line
        if (axisEnabled) {
            // The zero line is drawn only when both axisEnabled and showAxis are set; axisEnabled
            // also decides which baseline the fill uses.
            if (showAxis) {
                axisPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
                axisPaint.setStrokeWidth(1 * density);
                axisPaint.setColor(axisColor);
                canvas.drawLine(0, maxPointY, width, maxPointY, axisPaint);
            }
        } else {
            maxPointY = height;
        }

        LinearGradient grad = new LinearGradient(0, topPadding, 0, maxPointY, lineColor, 0, Shader.TileMode.CLAMP);
        LinearGradient gradNeg = new LinearGradient(0, height - bottomPadding, 0, maxPointY, getNegativeColor(), 0, Shader.TileMode.CLAMP);

        Path fillPath = new Path();
        // The fill outline starts on the baseline under the first slot, even when that point is
        // NaN, and then walks through each non-NaN point.
        fillPath.moveTo(offsetX, maxPointY);

        linePaint.setColor(lineColor);
        fillPaint.setColor(fillColor);
        for (int i = 0; i < points.size() - 1; i++) {
            final int next = i + 1;

            final float curY = points.get(i).getValueFloat();
            final float nextY = points.get(next).getValueFloat();

            final float curX = deltaX * i + offsetX;
            final float curRawY = topPadding + deltaY * (originalMax - curY);
            final float nextX = deltaX * next + offsetX;
            final float nextRawY = topPadding + deltaY * (originalMax - nextY);

            // At most the current point is added on each step, and NaN values are skipped. The last
            // point is added once, when the final pair is reached.
            if (!Float.isNaN(curY)) {
                fillPath.lineTo(curX, curRawY);
            }

            if (next == points.size() - 1 && !Float.isNaN(nextY)) {
                fillPath.lineTo(nextX, nextRawY);
            }

            if (Float.isNaN(curY) || Float.isNaN(nextY)) {

                // A point with NaN on both sides gets a 1dp dot, since no segment touches it. The
                // i == 0 branch is tested first, so points.get(i - 1) is only read when i is at
                // least 1.
                if (i == 0 && !Float.isNaN(curY) && Float.isNaN(nextY)) {
                    canvas.drawCircle(curX, curRawY, density, linePaint);
                } else if (!Float.isNaN(curY) && Float.isNaN(points.get(i-1).getValueFloat()) && Float.isNaN(nextY)) {
                    canvas.drawCircle(curX, curRawY, density, linePaint);
                } else if (!Float.isNaN(nextY) && i == points.size() - 2 && Float.isNaN(curY)) {
                    canvas.drawCircle(nextX, nextRawY, density, linePaint);
                }

            } else {
                // Segments are drawn only between two non-NaN neighbours, so a NaN value leaves a
                // gap in the line.
                canvas.drawLine(curX, curRawY, nextX, nextRawY, linePaint);
            }

        }

        final float lastCurX = deltaX * (points.size() - 1) + offsetX;
        // Closing drops from the last slot to the baseline and runs back to the first slot. With a
        // single point the loop never runs and the path stays on the baseline.
        fillPath.lineTo(lastCurX, maxPointY);
        fillPath.lineTo(offsetX, maxPointY);
        fillPath.close();

        // FULL_FILL and GRADIENT_FILL both paint the path with the half-transparent fillPaint
        // colour. The fill is drawn after the segments, so it lies over them.
        if (fillingMode != null) {
            if (fillingMode != Filling.NOT_FILL) {
                canvas.drawPath(fillPath, fillPaint);
            }
        }

        //draw points and text values
        for (int i = 0; i < points.size(); i++) {

            final float curY = points.get(i).getValueFloat();
            final float curX = deltaX * i + offsetX;
            final float curRawY = topPadding + deltaY * (originalMax - curY);

            ValuePoint valuePoint = points.get(i);

            if (valuePoint.isShowPoint()) {

                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint.setColor(lineColor);

                // A negative value switches the marker to the negative colour only while the axis
                // is enabled; NaN fails the comparison and keeps lineColor.
                if (valuePoint.getValue() < 0 && axisEnabled) {
                    paint.setColor(getNegativeColor());
                }

                if (valuePoint.getPointType() == ValuePoint.PointType.BULLET) {
                    canvas.drawCircle(curX, curRawY, valuePoint.getPointSize() * density, paint);
                } else if (valuePoint.getPointType() == ValuePoint.PointType.BAGEL) {
                    canvas.drawCircle(curX, curRawY, valuePoint.getPointSize() * density, paint);
                    paint.setColor(Color.WHITE);
                    canvas.drawCircle(curX, curRawY, valuePoint.getPointSize() * density / 2, paint);
                }
            }

            if (points.get(i).isShowValue()) {
                // Labels are rounded to whole numbers with US formatting, so 12.6 becomes "13",
                // and they are drawn with their baseline at the point's y.
                canvas.drawText(String.format(Locale.US, "%.0f", curY), curX, curRawY, textPaint);
            }
        }
    }

    private int getNegativeColor() {
        return negativeColorEnabled ? NEGATIVE_COLOR : lineColor;
    }

    private int getNegativeFillColor() {
        return negativeColorEnabled ? NEGATIVE_COLOR : getFillColor(lineColor);
    }

    private int getFillColor(int color) {
        // Keeps the RGB of the given colour and fixes alpha at 128, about half opaque.
        return Color.argb(128, Color.red(color), Color.green(color), Color.blue(color));
    }

    public enum Filling {
        NOT_FILL,
        FULL_FILL,
        GRADIENT_FILL
    }
}
