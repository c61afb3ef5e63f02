// Stand-in for MPAndroidChart (com.github.mikephil.charting), which is not served at a version with
// the API this app calls (3.0.x). Only the members the app calls, drawing the data simply.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.DataSet;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the chart views: holds the data, description, legend and animator, runs the viewport
 * jobs once the view has a size, and draws "no data" text, the legend and the description around
 * what the subclass draws in {@link #drawData(Canvas)}.
 */
public abstract class Chart<T extends ChartData<?>> extends ViewGroup {

    protected T data;
    protected final Description description = new Description();
    protected final Legend legend = new Legend();
    protected final ChartAnimator animator;
    protected boolean touchEnabled = true;
    /**
     * Stored only: this stub never highlights an entry on tap and never draws markers, both of
     * which the library does when these are on.
     */
    protected boolean highlightPerTapEnabled = true;
    protected boolean drawMarkers = true;
    protected final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<Runnable> viewportJobs = new ArrayList<>();

    public Chart(Context context) {
        this(context, null);
    }

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        animator = new ChartAnimator(animation -> postInvalidate());
        textPaint.setColor(Color.BLACK);
        textPaint.setTextSize(dp(10f));
    }

    protected float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    public void setData(T data) {
        this.data = data;
        notifyDataSetChanged();
        invalidate();
    }

    /** Recomputes what the drawing depends on after the data changed. */
    public void notifyDataSetChanged() {
    }

    protected boolean hasData() {
        return data != null && data.getEntryCount() > 0;
    }

    public Description getDescription() {
        return description;
    }

    public Legend getLegend() {
        return legend;
    }

    public ChartAnimator getAnimator() {
        return animator;
    }

    public void animateY(int durationMillis, Easing.EasingOption easing) {
        animator.animateY(durationMillis, easing);
    }

    public void setTouchEnabled(boolean touchEnabled) {
        this.touchEnabled = touchEnabled;
    }

    public void setHighlightPerTapEnabled(boolean enabled) {
        this.highlightPerTapEnabled = enabled;
    }

    public void setDrawMarkers(boolean enabled) {
        this.drawMarkers = enabled;
    }

    /** Runs the job once the chart knows its size (at once if it already does). */
    public void addViewportJob(Runnable job) {
        if (getWidth() > 0 && getHeight() > 0) {
            post(job);
        } else {
            viewportJobs.add(job);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w > 0 && h > 0) {
            for (Runnable job : viewportJobs) {
                post(job);
            }
            viewportJobs.clear();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = (int) dp(50f);
        setMeasuredDimension(
                Math.max(getSuggestedMinimumWidth(), resolveSize(size, widthMeasureSpec)),
                Math.max(getSuggestedMinimumHeight(), resolveSize(size, heightMeasureSpec)));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches are consumed while touch is enabled but do nothing in this stub; the library
        // pans, zooms and highlights through its touch listener.
        boolean handled = super.onTouchEvent(event);
        return touchEnabled || handled;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!hasData()) {
            textPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText("No chart data available.", getWidth() / 2f, getHeight() / 2f, textPaint);
            return;
        }
        drawData(canvas);
        if (legend.isEnabled()) {
            drawLegend(canvas);
        }
        if (description.isEnabled() && description.getText() != null) {
            textPaint.setTextAlign(Paint.Align.RIGHT);
            textPaint.setColor(Color.BLACK);
            canvas.drawText(description.getText(), getWidth() - getPaddingRight() - dp(5f),
                    getHeight() - getPaddingBottom() - dp(5f), textPaint);
        }
    }

    protected abstract void drawData(Canvas canvas);

    /** A colour square and the label of each data set, along the bottom left. */
    protected void drawLegend(Canvas canvas) {
        float x = getPaddingLeft() + dp(5f);
        float y = getHeight() - getPaddingBottom() - dp(5f);
        float box = dp(8f);
        textPaint.setTextAlign(Paint.Align.LEFT);
        textPaint.setColor(Color.BLACK);
        for (DataSet<?> set : data.getDataSets()) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(set.getColor(0));
            canvas.drawRect(x, y - box, x + box, y, paint);
            x += box + dp(3f);
            String label = set.getLabel() != null ? set.getLabel() : "";
            canvas.drawText(label, x, y, textPaint);
            x += textPaint.measureText(label) + dp(8f);
        }
    }
}
