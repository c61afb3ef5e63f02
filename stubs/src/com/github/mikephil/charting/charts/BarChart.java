// Stand-in for MPAndroidChart (com.github.mikephil.charting), which is not served at a version with
// the API this app calls (3.0.x). Only the members the app calls, drawing the data simply.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

/** One bar per entry, growing from zero to the entry's value. */
public class BarChart extends BarLineChartBase<BarData> {

    private static final float BAR_WIDTH = 0.85f;

    public BarChart(Context context) {
        super(context);
    }

    @Override
    protected float xSpace() {
        return 0.5f;
    }

    @Override
    protected boolean rangeIncludesZero() {
        return true;
    }

    @Override
    protected void drawValues(Canvas canvas) {
        float phaseY = animator.getPhaseY();
        canvas.save();
        canvas.clipRect(contentRect);
        for (BarDataSet set : data.getDataSets()) {
            for (int i = 0; i < set.getEntryCount(); i++) {
                BarEntry e = set.getEntryForIndex(i);
                float left = xToPixel(e.getX() - BAR_WIDTH / 2f);
                float right = xToPixel(e.getX() + BAR_WIDTH / 2f);
                float base = yToPixel(0f);
                float top = yToPixel(e.getY() * phaseY);
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(set.getColor(i));
                canvas.drawRect(left, Math.min(base, top), right, Math.max(base, top), paint);
                if (set.isDrawValuesEnabled()) {
                    textPaint.setTextAlign(Paint.Align.CENTER);
                    textPaint.setColor(set.getValueTextColor());
                    float textY = e.getY() >= 0 ? top - dp(2f) : top + textPaint.getTextSize();
                    canvas.drawText(data.formatValue(e.getY()), (left + right) / 2f, textY, textPaint);
                }
            }
        }
        canvas.restore();
    }
}
