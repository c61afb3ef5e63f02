// Stand-in for MPAndroidChart (com.github.mikephil.charting), which is not served at a version with
// the API this app calls (3.0.x). Only the members the app calls, drawing the data simply.
package com.github.mikephil.charting.charts;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.utils.MPPointF;

/**
 * Slices of a circle (or of maxAngle degrees of it) in proportion to the entries' values, starting
 * at rotationAngle (degrees clockwise from 3 o'clock), with an optional hole and centre text.
 * Dragging rotates it while rotation and touch are enabled.
 */
public class PieChart extends Chart<PieData> {

    private float rotationAngle = 270f;
    private float rawRotationAngle = 270f;
    private float maxAngle = 360f;
    private boolean rotationEnabled = true;
    private boolean drawHole = true;
    private int holeColor = Color.WHITE;
    private float holeRadiusPercent = 50f;
    private float transparentCircleRadiusPercent = 55f;
    private CharSequence centerText;
    private final Paint centerTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean drawEntryLabels = true;
    private float[] drawAngles = new float[0];
    private float[] absoluteAngles = new float[0];
    private float touchStartAngle;

    public PieChart(Context context) {
        super(context);
        init();
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        centerTextPaint.setColor(Color.BLACK);
        centerTextPaint.setTextSize(dp(12f));
        centerTextPaint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    public void notifyDataSetChanged() {
        calcAngles();
    }

    private PieDataSet dataSet() {
        return data != null && data.getDataSetCount() > 0 ? data.getDataSetByIndex(0) : null;
    }

    private void calcAngles() {
        PieDataSet set = dataSet();
        int n = set == null ? 0 : set.getEntryCount();
        drawAngles = new float[n];
        absoluteAngles = new float[n];
        float sum = 0f;
        for (int i = 0; i < n; i++) {
            sum += Math.abs(set.getEntryForIndex(i).getValue());
        }
        float total = 0f;
        for (int i = 0; i < n; i++) {
            drawAngles[i] = sum == 0f ? 0f : Math.abs(set.getEntryForIndex(i).getValue()) / sum * maxAngle;
            total += drawAngles[i];
            absoluteAngles[i] = total;
        }
    }

    /** The end angle of each slice, counted from the start of the pie. */
    public float[] getAbsoluteAngles() {
        return absoluteAngles;
    }

    public void setRotationAngle(float angle) {
        rawRotationAngle = angle;
        rotationAngle = normalized(angle);
        invalidate();
    }

    public float getRotationAngle() {
        return rotationAngle;
    }

    /** 90 to 360 degrees of the circle that the slices share. */
    public void setMaxAngle(float maxAngle) {
        this.maxAngle = Math.max(90f, Math.min(360f, maxAngle));
        calcAngles();
    }

    public float getMaxAngle() {
        return maxAngle;
    }

    public void setRotationEnabled(boolean enabled) {
        rotationEnabled = enabled;
    }

    public void setDrawHoleEnabled(boolean enabled) {
        drawHole = enabled;
    }

    public void setHoleColor(int color) {
        holeColor = color;
    }

    /** In percent of the radius. */
    public void setHoleRadius(float percent) {
        holeRadiusPercent = percent;
    }

    public float getHoleRadius() {
        return holeRadiusPercent;
    }

    /** In percent of the radius. */
    public void setTransparentCircleRadius(float percent) {
        transparentCircleRadiusPercent = percent;
    }

    public void setCenterText(CharSequence text) {
        centerText = text;
        invalidate();
    }

    public void setCenterTextColor(int color) {
        centerTextPaint.setColor(color);
    }

    /** In dp. */
    public void setCenterTextSize(float sizeDp) {
        centerTextPaint.setTextSize(dp(sizeDp));
    }

    public void setCenterTextSizePixels(float sizePixels) {
        centerTextPaint.setTextSize(sizePixels);
    }

    /**
     * Stored but never read in this stub, so no entry labels are drawn. The library draws each
     * PieEntry's label in its slice while this is on, which is the default.
     */
    public void setDrawEntryLabels(boolean enabled) {
        drawEntryLabels = enabled;
    }

    private float shift() {
        PieDataSet set = dataSet();
        return set == null ? 0f : dp(set.getSelectionShift());
    }

    public float getRadius() {
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        return Math.max(0f, Math.min(width, height) / 2f - shift());
    }

    public MPPointF getCenterCircleBox() {
        return new MPPointF(getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f,
                getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f);
    }

    /** The angle of the point around the centre, degrees clockwise from 3 o'clock. */
    public float getAngleForPoint(float x, float y) {
        MPPointF c = getCenterCircleBox();
        double tx = x - c.x;
        double ty = y - c.y;
        double length = Math.sqrt(tx * tx + ty * ty);
        if (length == 0) {
            return 0f;
        }
        float angle = (float) Math.toDegrees(Math.acos(ty / length));
        if (x > c.x) {
            angle = 360f - angle;
        }
        angle += 90f;
        if (angle > 360f) {
            angle -= 360f;
        }
        return angle;
    }

    /** The index of the slice that lies at the given angle, or -1. */
    public int getIndexForAngle(float angle) {
        float a = normalized(angle - rotationAngle);
        for (int i = 0; i < absoluteAngles.length; i++) {
            if (absoluteAngles[i] > a) {
                return i;
            }
        }
        return -1;
    }

    /** Turns the pie from one rotation angle to another. */
    public void spin(int durationMillis, float fromAngle, float toAngle, Easing.EasingOption easing) {
        setRotationAngle(fromAngle);
        ObjectAnimator spinAnimator = ObjectAnimator.ofFloat(this, "rotationAngle", fromAngle, toAngle);
        spinAnimator.setDuration(durationMillis);
        spinAnimator.setInterpolator(Easing.getEasingFunctionFromOption(easing));
        spinAnimator.addUpdateListener(animation -> postInvalidate());
        spinAnimator.start();
    }

    private static float normalized(float angle) {
        while (angle < 0f) {
            angle += 360f;
        }
        return angle % 360f;
    }

    /**
     * Only dragging to rotate is handled in this stub. The library's touch listener also keeps
     * turning the pie after a fling and highlights the slice that is tapped.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        if (!touchEnabled) {
            return false;
        }
        if (rotationEnabled) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    touchStartAngle = getAngleForPoint(event.getX(), event.getY()) - rawRotationAngle;
                    break;
                case MotionEvent.ACTION_MOVE:
                    setRotationAngle(getAngleForPoint(event.getX(), event.getY()) - touchStartAngle);
                    break;
                default:
                    break;
            }
        }
        return true;
    }

    @Override
    protected void drawData(Canvas canvas) {
        PieDataSet set = dataSet();
        MPPointF c = getCenterCircleBox();
        float radius = getRadius();
        RectF box = new RectF(c.x - radius, c.y - radius, c.x + radius, c.y + radius);
        float phase = animator.getPhaseY();
        float spaceAngle = radius > 0 ? (float) Math.toDegrees(dp(set.getSliceSpace()) / radius) : 0f;
        float angle = rotationAngle;
        paint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < drawAngles.length; i++) {
            float sweep = drawAngles[i] * phase;
            float gap = drawAngles.length > 1 && sweep > spaceAngle ? spaceAngle : 0f;
            paint.setColor(set.getColor(i));
            canvas.drawArc(box, angle + gap / 2f, sweep - gap, true, paint);
            angle += sweep;
        }
        if (drawHole) {
            paint.setColor(Color.WHITE);
            paint.setAlpha(100);
            canvas.drawCircle(c.x, c.y, radius * transparentCircleRadiusPercent / 100f, paint);
            paint.setColor(holeColor);
            canvas.drawCircle(c.x, c.y, radius * holeRadiusPercent / 100f, paint);
        }
        drawSliceTexts(canvas, set, c, radius);
        // Lines break only at "\n" in this stub, and long lines are not wrapped. The library lays
        // the centre text out inside the hole and wraps it to fit.
        if (centerText != null) {
            String[] lines = centerText.toString().split("\n");
            float lineHeight = centerTextPaint.getTextSize() * 1.2f;
            float y = c.y - lineHeight * (lines.length - 1) / 2f + centerTextPaint.getTextSize() / 3f;
            for (String line : lines) {
                canvas.drawText(line, c.x, y, centerTextPaint);
                y += lineHeight;
            }
        }
    }

    /** Values (through the data's formatter) in the middle of each slice. */
    private void drawSliceTexts(Canvas canvas, PieDataSet set, MPPointF c, float radius) {
        boolean values = set.isDrawValuesEnabled();
        if (!values) {
            return;
        }
        float textRadius = drawHole ? radius * (1f + holeRadiusPercent / 100f) / 2f : radius * 0.7f;
        float start = rotationAngle;
        textPaint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < drawAngles.length; i++) {
            double middle = Math.toRadians(start + drawAngles[i] / 2f);
            float x = c.x + (float) Math.cos(middle) * textRadius;
            float y = c.y + (float) Math.sin(middle) * textRadius;
            PieEntry e = set.getEntryForIndex(i);
            textPaint.setColor(set.getValueTextColor());
            canvas.drawText(data.formatValue(e.getValue()), x, y, textPaint);
            start += drawAngles[i];
        }
    }
}
