/*
 * Draws one series like LineChart, but colours each segment by the side of the zero axis it lies
 * on. drawLine walks consecutive pairs of points. A pair on one side is drawn and filled to the
 * baseline as one quad. A pair that crosses zero is split at the interpolated crossing point into
 * a positive part and a negative part. A pair with one NaN end only ever produces a dot. Markers
 * and labels are drawn last. LinesChart calls this drawLine with a scale shared across several
 * series.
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

import ru.wellalix.mmchartlibrary.chart.model.ValuePoint;

/**
 * Data model.
 * For drawing line on graph.
 */
public class LineChart1 extends LineChart {

    /**
     * These private paints are separate from LineChart's and are reused on every draw; each branch
     * sets linePaint's colour before drawing with it.
     */
    private Paint axisPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint textPaint = new Paint();
    private Paint fillPaint = new Paint();

    public LineChart1(List< ValuePoint > points) {
        super(points);
    }

    /**
     * Finds the same bounds as LineChart.draw (max and min over the non-NaN values), draws, and
     * logs the nanoseconds taken.
     */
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

    @Override
    protected void drawLine(final View view, final Canvas canvas, final float originalMax, final float min) {

        final float density = view.getContext().getResources().getDisplayMetrics().density;

        // A fixed 2dp inset: the usable height shrinks by twice this value, and every y
        // is shifted down by it.
        final float topPadding = 2 * density;

        final float height = canvas.getHeight() - 2 * topPadding;
        final float width = canvas.getWidth();

        final float paddingTop = view.getPaddingTop() + getMarginHeight(height);
        final float paddingBottom = view.getPaddingBottom() + getMarginHeight(height);
        final float paddingLeft = view.getPaddingLeft() + 0 * density;
        final float paddingRight = view.getPaddingRight() + 0 * density;

        final float deltaX = (width - paddingLeft - paddingRight) / points.size();
        // offsetX does not add paddingLeft: the side paddings only narrow the slots, and the first
        // point sits half a slot from the canvas's left edge. Example: width 300, no padding and 3
        // points give x = 50, 150 and 250.
        final float offsetX = deltaX / 2f;

        final float originalDeltaYMinMax = originalMax - min;

        // A flat series gets deltaY 0 instead of a division by zero, so every point is drawn on
        // one line at paddingTop plus the inset.
        final float deltaY = originalDeltaYMinMax == 0 ? 0 : (height - paddingBottom - paddingTop) / originalDeltaYMinMax;

        // y of the zero axis, or the bottom edge when the axis is disabled
        float maxPointY = paddingTop + deltaY * originalMax + topPadding;
        // value separating the positive and negative colouring
        float axisRawValue = 0;

        linePaint.setStrokeWidth(lineWidth * density);
        linePaint.setColor(lineColor);
        textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.BLACK);
        int fillColor = getFillColor(lineColor);
        int negFillColor = getNegativeFillColor();

        //draw axis Line
        if (axisEnabled) {
            if (showAxis) {
                axisPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
                axisPaint.setStrokeWidth(1 * density);
                axisPaint.setColor(axisColor);
                canvas.drawLine(0, maxPointY, width, maxPointY, axisPaint);
            }
        } else {
            // With the axis disabled, the baseline becomes the reduced height and axisRawValue
            // becomes min. Every non-NaN value is at least min, so every complete pair then takes
            // the first branch and is drawn in lineColor.
            maxPointY = height;
            axisRawValue = min;
        }

        // With GRADIENT_FILL the shader supplies the fill colour instead of setColor. grad fades
        // from lineColor at paddingTop to fully transparent at the baseline; gradNeg fades from
        // the negative colour at the bottom padding edge to transparent at the baseline.
        LinearGradient grad = new LinearGradient(0, paddingTop, 0, maxPointY, lineColor, 0, Shader.TileMode.CLAMP);
        LinearGradient gradNeg = new LinearGradient(0, height - paddingBottom, 0, maxPointY, getNegativeColor(), 0, Shader.TileMode.CLAMP);

        for (int i = 0; i < points.size() - 1; i++) {
            final int next = i + 1;

            final float curY = points.get(i).getValueFloat();
            final float nextY = points.get(next).getValueFloat();

            final float curX = deltaX * i + offsetX;
            final float curRawY = paddingTop + deltaY * (originalMax - curY) + topPadding;
            final float nextX = deltaX * next + offsetX;
            final float nextRawY = paddingTop + deltaY * (originalMax - nextY) + topPadding;

            // Pairs with two NaN ends are skipped. NaN compares false with everything, so a pair
            // with exactly one NaN end fails all four value branches and reaches the final else.
            if (Float.isNaN(curY) && Float.isNaN(nextY)) {
                continue;
            }

            Path fillPath = new Path();
            // Both ends are on the positive side, so the fill is a quad from the segment down to
            // the baseline beneath it.
            if (curY >= axisRawValue && nextY >= axisRawValue) {
                linePaint.setColor(lineColor);
                canvas.drawLine(curX, curRawY, nextX, nextRawY, linePaint);

                if (fillingMode != null && fillingMode != Filling.NOT_FILL) {

                    fillPaint.setColor(fillColor);

                    if (fillingMode == Filling.GRADIENT_FILL) {
                        fillPaint.setShader(grad);
                    }

                    fillPath.moveTo(curX, curRawY);
                    fillPath.lineTo(nextX, nextRawY);
                    fillPath.lineTo(nextX, maxPointY);
                    fillPath.lineTo(curX, maxPointY);
                    fillPath.lineTo(curX, curRawY);
                    canvas.drawPath(fillPath, fillPaint);
                }
            } else if (curY < 0 && nextY < 0) {
                linePaint.setColor(getNegativeColor());
                canvas.drawLine(curX, curRawY, nextX, nextRawY, linePaint);

                if (fillingMode != null && fillingMode != Filling.NOT_FILL) {

                    fillPaint.setColor(negFillColor);

                    if (fillingMode == Filling.GRADIENT_FILL) {
                        fillPaint.setShader(gradNeg);
                    }

                    fillPath.moveTo(curX, curRawY);
                    fillPath.lineTo(nextX, nextRawY);
                    fillPath.lineTo(nextX, maxPointY);
                    fillPath.lineTo(curX, maxPointY);
                    fillPath.lineTo(curX, curRawY);
                    canvas.drawPath(fillPath, fillPaint);
                }
            } else if (curY >= 0 && nextY < 0) {

                // The crossing is where the segment meets zero. Its y is the zero line, the same
                // value as maxPointY, and its x lies the fraction curY / (curY - nextY) along
                // deltaX. Example: going from 30 to -10 crosses three quarters of the way, at curX
                // + 0.75 * deltaX. The denominator is positive in this branch, so it is never
                // zero.
                final float diffYRaw = paddingTop + deltaY * originalMax + topPadding;
                final float diffXRaw = curX + deltaX * curY / (curY - nextY);

                linePaint.setColor(lineColor);
                canvas.drawLine(curX, curRawY, diffXRaw, diffYRaw, linePaint);

                if (fillingMode != null && fillingMode != Filling.NOT_FILL) {
                    fillPaint.setColor(fillColor);

                    if (fillingMode == Filling.GRADIENT_FILL) {
                        fillPaint.setShader(grad);
                    }

                    // The positive part is filled as the triangle between the current point, the
                    // crossing and the baseline under the current point.
                    fillPath.moveTo(curX, curRawY);
                    fillPath.lineTo(diffXRaw, maxPointY);
                    fillPath.lineTo(curX, maxPointY);
                    fillPath.lineTo(curX, curRawY);
                    canvas.drawPath(fillPath, fillPaint);
                }

                linePaint.setColor(getNegativeColor());
                canvas.drawLine(diffXRaw, diffYRaw, nextX, nextRawY, linePaint);

                if (fillingMode != null && fillingMode != Filling.NOT_FILL) {
                    fillPaint.setColor(negFillColor);

                    if (fillingMode == Filling.GRADIENT_FILL) {
                        fillPaint.setShader(gradNeg);
                    }

                    // A new Path keeps the negative triangle from being drawn again together with
                    // the positive outline already on fillPath.
                    fillPath = new Path();
                    fillPath.moveTo(diffXRaw, diffYRaw);
                    fillPath.lineTo(nextX, nextRawY);
                    fillPath.lineTo(nextX, maxPointY);
                    fillPath.lineTo(diffXRaw, maxPointY);
                    fillPath.lineTo(diffXRaw, diffYRaw);

                    canvas.drawPath(fillPath, fillPaint);
                }
            } else if (curY < 0 && nextY >= 0) {

                final float diffYRaw = paddingTop + deltaY * originalMax + topPadding;
                // Mirrors the downward case with -curY / (nextY - curY); going from -20 to 60
                // crosses a quarter of the way, at curX + 0.25 * deltaX.
                final float diffXRaw = curX + deltaX * (-curY) / (nextY - curY);

                linePaint.setColor(lineColor);
                canvas.drawLine(diffXRaw, diffYRaw, nextX, nextRawY, linePaint);

                if (fillingMode != null && fillingMode != Filling.NOT_FILL) {
                    fillPaint.setColor(fillColor);

                    if (fillingMode == Filling.GRADIENT_FILL) {
                        fillPaint.setShader(grad);
                    }

                    fillPath.moveTo(diffXRaw, diffYRaw);
                    fillPath.lineTo(nextX, nextRawY);
                    fillPath.lineTo(nextX, maxPointY);
                    fillPath.lineTo(diffXRaw, diffYRaw);
                    canvas.drawPath(fillPath, fillPaint);
                }

                linePaint.setColor(getNegativeColor());
                canvas.drawLine(curX, curRawY, diffXRaw, diffYRaw, linePaint);

                if (fillingMode != null && fillingMode != Filling.NOT_FILL) {
                    fillPaint.setColor(negFillColor);

                    if (fillingMode == Filling.GRADIENT_FILL) {
                        fillPaint.setShader(gradNeg);
                    }

                    fillPath = new Path();
                    fillPath.moveTo(curX, curRawY);
                    fillPath.lineTo(diffXRaw, maxPointY);
                    fillPath.lineTo(curX, maxPointY);
                    fillPath.lineTo(curX, curRawY);
                    canvas.drawPath(fillPath, fillPaint);
                }

            } else {

                // Dots here are 2dp in radius and use whatever colour the last drawn segment left
                // on linePaint, or lineColor before any segment. The i == 0 branch comes first, so
                // points.get(i - 1) is only read when i is at least 1.
                if (i == 0 && !Float.isNaN(curY) && Float.isNaN(nextY)) {
                    canvas.drawCircle(curX, curRawY, 2 * density, linePaint);
                } else if (!Float.isNaN(curY) && Float.isNaN(points.get(i-1).getValueFloat()) && Float.isNaN(nextY)) {
                    canvas.drawCircle(curX, curRawY, 2 * density, linePaint);
                } else if (!Float.isNaN(nextY) && i == points.size() - 2 && Float.isNaN(curY)) {
                    canvas.drawCircle(nextX, nextRawY, 2 * density, linePaint);
                }
            }
        }

        //draw points and text values
        for (int i = 0; i < points.size(); i++) {

            final float curY = points.get(i).getValueFloat();
            final float curX = deltaX * i + offsetX;
            final float curRawY = paddingTop + deltaY * (originalMax - curY) + topPadding;

            ValuePoint valuePoint = points.get(i);

            if (valuePoint.isShowPoint()) {

                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint.setColor(lineColor);

                // With the axis disabled, every marker keeps lineColor, matching the segments; NaN
                // fails the test as well.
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
                // Values are rounded to whole numbers in US format and drawn with the text
                // baseline at the point.
                canvas.drawText(String.format(Locale.US, "%.0f", curY), curX, curRawY, textPaint);
            }
        }
    }

    private int getNegativeColor() {
        return negativeColorEnabled ? NEGATIVE_COLOR : lineColor;
    }

    private int getNegativeFillColor() {
        // With the negative colour disabled, the negative fill falls back to the half-transparent
        // lineColor, so both sides of the axis fill alike.
        return negativeColorEnabled ? NEGATIVE_COLOR : getFillColor(lineColor);
    }

    private int getFillColor(int color) {
        return Color.argb(128, Color.red(color), Color.green(color), Color.blue(color));
    }
}
