// Stand-in for MPAndroidChart (com.github.mikephil.charting), which is not served at a version with
// the API this app calls (3.0.x). Only the members the app calls, drawing the data simply.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.utils.MPPointF;

import java.util.ArrayList;
import java.util.List;

/**
 * A chart with an x axis and two y axes. The subclasses draw their data inside
 * {@link #contentRect}, mapping values with {@link #xToPixel(float)} and {@link #yToPixel(float)}.
 */
public abstract class BarLineChartBase<T extends ChartData<? extends DataSet<? extends Entry>>> extends Chart<T> {

    /**
     * Always six y labels and grid lines here, spread evenly from yMin to yMax, whatever the axis
     * asks for; the library takes the count from the axis and rounds the steps to readable values.
     */
    private static final int Y_LABEL_COUNT = 6;

    protected final XAxis xAxis = new XAxis();
    protected final YAxis axisLeft = new YAxis(YAxis.AxisDependency.LEFT);
    protected final YAxis axisRight = new YAxis(YAxis.AxisDependency.RIGHT);
    protected final RectF contentRect = new RectF();
    protected float xMin, xMax, yMin, yMax;
    private float[] customOffsets;
    /**
     * Starts true in this stub, whereas the library draws no grid background until it is turned
     * on.
     */
    private boolean drawGridBackground = true;
    private boolean doubleTapToZoomEnabled = true;
    private boolean scaleEnabled = true;
    private boolean highlightPerDragEnabled = true;

    public BarLineChartBase(Context context) {
        super(context);
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    /** Fixed offsets in pixels between the view's edges and the data area. */
    public void setViewPortOffsets(float left, float top, float right, float bottom) {
        customOffsets = new float[]{left, top, right, bottom};
        invalidate();
    }

    public void setDrawGridBackground(boolean enabled) {
        drawGridBackground = enabled;
    }

    /**
     * Only stored: this stub handles no touch gestures, so double-tap zoom, pinch scaling and
     * highlighting on drag never happen here, unlike the library.
     */
    public void setDoubleTapToZoomEnabled(boolean enabled) {
        doubleTapToZoomEnabled = enabled;
    }

    public void setScaleEnabled(boolean enabled) {
        scaleEnabled = enabled;
    }

    public void setHighlightPerDragEnabled(boolean enabled) {
        highlightPerDragEnabled = enabled;
    }

    /** The x range each entry needs: bars need half a bar's room on both sides. */
    protected float xSpace() {
        return 0f;
    }

    /** Whether the y range is to include zero, as bars grow from it. */
    protected boolean rangeIncludesZero() {
        return false;
    }

    @Override
    public void notifyDataSetChanged() {
        if (!hasData()) {
            return;
        }
        xMin = data.getXMin() - xSpace();
        xMax = data.getXMax() + xSpace();
        if (xMax == xMin) {
            xMin -= 1f;
            xMax += 1f;
        }
        float min = data.getYMin();
        float max = data.getYMax();
        if (rangeIncludesZero()) {
            min = Math.min(min, 0f);
            max = Math.max(max, 0f);
        }
        float range = Math.abs(max - min);
        if (range == 0f) {
            range = Math.max(Math.abs(max), 1f);
        }
        // 10% room above and below, but bars keep their base on zero.
        yMin = rangeIncludesZero() && min == 0f ? 0f : min - range * 0.1f;
        yMax = rangeIncludesZero() && max == 0f ? 0f : max + range * 0.1f;
    }

    protected void computeContentRect() {
        if (customOffsets != null) {
            contentRect.set(customOffsets[0], customOffsets[1],
                    getWidth() - customOffsets[2], getHeight() - customOffsets[3]);
            return;
        }
        textPaint.setTextSize(dp(10f));
        float textHeight = textPaint.getTextSize();
        float space = dp(10f);
        float left = getPaddingLeft() + space;
        float right = getWidth() - getPaddingRight() - space;
        float top = getPaddingTop() + space;
        float bottom = getHeight() - getPaddingBottom() - space;
        if (axisLeft.isEnabled() && axisLeft.isDrawLabelsEnabled()) {
            left += maxYLabelWidth(axisLeft) + dp(4f);
        }
        if (axisRight.isEnabled() && axisRight.isDrawLabelsEnabled()) {
            right -= maxYLabelWidth(axisRight) + dp(4f);
        }
        if (xAxis.isEnabled() && xAxis.isDrawLabelsEnabled()) {
            if (xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM || xAxis.getPosition() == XAxis.XAxisPosition.BOTH_SIDED) {
                bottom -= textHeight + dp(4f);
            }
            if (xAxis.getPosition() == XAxis.XAxisPosition.TOP || xAxis.getPosition() == XAxis.XAxisPosition.BOTH_SIDED) {
                top += textHeight + dp(4f);
            }
        }
        if (legend.isEnabled()) {
            bottom -= textHeight + dp(6f);
        }
        contentRect.set(left, top, Math.max(left, right), Math.max(top, bottom));
    }

    private float maxYLabelWidth(YAxis axis) {
        float width = 0f;
        for (float value : yLabelValues()) {
            width = Math.max(width, textPaint.measureText(axis.getFormattedLabel(value)));
        }
        return width;
    }

    private float[] yLabelValues() {
        float[] values = new float[Y_LABEL_COUNT];
        for (int i = 0; i < Y_LABEL_COUNT; i++) {
            values[i] = yMin + (yMax - yMin) * i / (Y_LABEL_COUNT - 1);
        }
        return values;
    }

    public float xToPixel(float x) {
        return contentRect.left + (x - xMin) / (xMax - xMin) * contentRect.width();
    }

    public float yToPixel(float y) {
        return contentRect.bottom - (y - yMin) / (yMax - yMin) * contentRect.height();
    }

    /** The pixel position of the entry in this chart. */
    public MPPointF getPosition(Entry e, YAxis.AxisDependency axis) {
        if (e == null) {
            return null;
        }
        computeContentRect();
        return new MPPointF(xToPixel(e.getX()), yToPixel(e.getY()));
    }

    /** The entry nearest to the touch point along x, or null without data. */
    public Entry getEntryByTouchPoint(float x, float y) {
        if (!hasData()) {
            return null;
        }
        computeContentRect();
        Entry nearest = null;
        float best = Float.MAX_VALUE;
        for (DataSet<? extends Entry> set : data.getDataSets()) {
            for (Entry e : set.getValues()) {
                float distance = Math.abs(xToPixel(e.getX()) - x);
                if (distance < best) {
                    best = distance;
                    nearest = e;
                }
            }
        }
        return nearest;
    }

    @Override
    protected void drawData(Canvas canvas) {
        computeContentRect();
        if (drawGridBackground) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(contentRect, paint);
        }
        drawGrid(canvas);
        drawValues(canvas);
        drawAxes(canvas);
    }

    /** Draws the data sets inside contentRect. */
    protected abstract void drawValues(Canvas canvas);

    /**
     * One label and grid line per distinct entry x value here, not evenly spaced axis intervals as
     * the library computes them.
     */
    private List<Float> xLabelValues() {
        List<Float> xs = new ArrayList<>();
        for (DataSet<? extends Entry> set : data.getDataSets()) {
            for (Entry e : set.getValues()) {
                if (!xs.contains(e.getX())) {
                    xs.add(e.getX());
                }
            }
        }
        java.util.Collections.sort(xs);
        return xs;
    }

    private void drawGrid(Canvas canvas) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(dp(0.5f));
        if (xAxis.isEnabled() && xAxis.isDrawGridLinesEnabled()) {
            paint.setColor(xAxis.getGridColor());
            for (float x : xLabelValues()) {
                canvas.drawLine(xToPixel(x), contentRect.top, xToPixel(x), contentRect.bottom, paint);
            }
        }
        for (YAxis axis : new YAxis[]{axisLeft, axisRight}) {
            if (axis.isEnabled() && axis.isDrawGridLinesEnabled()) {
                paint.setColor(axis.getGridColor());
                for (float y : yLabelValues()) {
                    canvas.drawLine(contentRect.left, yToPixel(y), contentRect.right, yToPixel(y), paint);
                }
            }
        }
    }

    private void drawAxes(Canvas canvas) {
        paint.setStyle(Paint.Style.STROKE);
        textPaint.setTextSize(dp(10f));
        // Zero lines and y axes with their labels.
        for (YAxis axis : new YAxis[]{axisLeft, axisRight}) {
            if (!axis.isEnabled()) {
                continue;
            }
            boolean left = axis == axisLeft;
            float lineX = left ? contentRect.left : contentRect.right;
            if (axis.isDrawZeroLineEnabled() && yMin <= 0f && yMax >= 0f) {
                paint.setColor(axis.getZeroLineColor());
                paint.setStrokeWidth(dp(axis.getZeroLineWidth()));
                canvas.drawLine(contentRect.left, yToPixel(0f), contentRect.right, yToPixel(0f), paint);
            }
            if (axis.isDrawAxisLineEnabled()) {
                paint.setColor(axis.getAxisLineColor());
                paint.setStrokeWidth(dp(axis.getAxisLineWidth()));
                canvas.drawLine(lineX, contentRect.top, lineX, contentRect.bottom, paint);
            }
            if (axis.isDrawLabelsEnabled()) {
                textPaint.setColor(axis.getTextColor());
                textPaint.setTextAlign(left ? Paint.Align.RIGHT : Paint.Align.LEFT);
                float[] values = yLabelValues();
                int count = axis.isDrawTopYLabelEntryEnabled() ? values.length : values.length - 1;
                for (int i = 0; i < count; i++) {
                    canvas.drawText(axis.getFormattedLabel(values[i]), lineX + (left ? -dp(4f) : dp(4f)),
                            yToPixel(values[i]) + textPaint.getTextSize() / 3f, textPaint);
                }
            }
        }
        if (!xAxis.isEnabled()) {
            return;
        }
        boolean bottom = xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM
                || xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM_INSIDE;
        float lineY = bottom ? contentRect.bottom : contentRect.top;
        if (xAxis.isDrawAxisLineEnabled()) {
            paint.setColor(xAxis.getAxisLineColor());
            paint.setStrokeWidth(dp(xAxis.getAxisLineWidth()));
            canvas.drawLine(contentRect.left, lineY, contentRect.right, lineY, paint);
        }
        if (xAxis.isDrawLabelsEnabled()) {
            textPaint.setColor(xAxis.getTextColor());
            textPaint.setTextAlign(Paint.Align.CENTER);
            List<Float> xs = xLabelValues();
            float widest = 0f;
            for (float x : xs) {
                widest = Math.max(widest, textPaint.measureText(xAxis.getFormattedLabel(x)));
            }
            // Every step-th label, so that neighbours do not overlap.
            int step = Math.max(1, (int) Math.ceil(xs.size() * (widest + dp(6f)) / Math.max(1f, contentRect.width())));
            float textY = bottom ? lineY + dp(4f) + textPaint.getTextSize() : lineY - dp(4f);
            for (int i = 0; i < xs.size(); i += step) {
                canvas.drawText(xAxis.getFormattedLabel(xs.get(i)), xToPixel(xs.get(i)), textY, textPaint);
            }
        }
    }
}
