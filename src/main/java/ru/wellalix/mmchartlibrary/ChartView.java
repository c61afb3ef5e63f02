package ru.wellalix.mmchartlibrary;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import ru.wellalix.mmchartlibrary.chart.model.ChartAdapter;
import ru.wellalix.mmchartlibrary.chart.model.Paintable;

/**
 * Draws the Paintable its adapter supplies. The chart is taken from the adapter when the adapter
 * is set and again each time the adapter reports a change, so one chart object keeps its state
 * (touches, selection) between draws.
 */
public class ChartView extends View {

    private ChartAdapter adapter;
    private Paintable chart;

    public ChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(ChartAdapter adapter) {
        this.adapter = adapter;
        if (adapter != null) {
            adapter.setObserver((observable, arg) -> reloadChart());
        }
        reloadChart();
    }

    private void reloadChart() {
        chart = adapter != null ? adapter.getChart() : null;
        requestLayout();
        invalidate();
    }

    /**
     * The chart may replace the offered measure specs (a rating chart asks for one row per
     * element).
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (chart != null) {
            super.onMeasure(chart.onMesureWidth(widthMeasureSpec), chart.onMesureHeight(heightMeasureSpec));
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (chart != null) {
            chart.draw(this, canvas);
        }
    }
}
