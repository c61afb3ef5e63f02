// Stand-in for MPAndroidChart (com.github.mikephil.charting), which is not served at a version with
// the API this app calls (3.0.x). Only the members the app calls, drawing the data simply.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

/** Lines (straight or cubic) through the entries, optionally filled below, with circles. */
public class LineChart extends BarLineChartBase<LineData> {

    /**
     * Fixed at 0.2 in this stub, whereas the library reads each data set's own cubic intensity,
     * which defaults to 0.2 and can be changed per set.
     */
    private static final float CUBIC_INTENSITY = 0.2f;

    public LineChart(Context context) {
        super(context);
    }

    @Override
    protected void drawValues(Canvas canvas) {
        float phaseY = animator.getPhaseY();
        for (LineDataSet set : data.getDataSets()) {
            int n = set.getEntryCount();
            if (n == 0) {
                continue;
            }
            PointF[] points = new PointF[n];
            for (int i = 0; i < n; i++) {
                Entry e = set.getEntryForIndex(i);
                points[i] = new PointF(xToPixel(e.getX()), yToPixel(e.getY() * phaseY));
            }
            Path line = new Path();
            line.moveTo(points[0].x, points[0].y);
            for (int j = 1; j < n; j++) {
                PointF cur = points[j];
                // HORIZONTAL_BEZIER takes the same curve as CUBIC_BEZIER in this stub; the library
                // puts both control points of each segment at the horizontal midpoint between the
                // two entries, at the previous and current heights.
                if (set.getMode() == LineDataSet.Mode.CUBIC_BEZIER || set.getMode() == LineDataSet.Mode.HORIZONTAL_BEZIER) {
                    PointF prevPrev = points[Math.max(j - 2, 0)];
                    PointF prev = points[j - 1];
                    PointF next = points[Math.min(j + 1, n - 1)];
                    line.cubicTo(prev.x + (cur.x - prevPrev.x) * CUBIC_INTENSITY,
                            prev.y + (cur.y - prevPrev.y) * CUBIC_INTENSITY,
                            cur.x - (next.x - prev.x) * CUBIC_INTENSITY,
                            cur.y - (next.y - prev.y) * CUBIC_INTENSITY, cur.x, cur.y);
                } else if (set.getMode() == LineDataSet.Mode.STEPPED) {
                    line.lineTo(cur.x, points[j - 1].y);
                    line.lineTo(cur.x, cur.y);
                } else {
                    line.lineTo(cur.x, cur.y);
                }
            }
            if (set.isDrawFilledEnabled()) {
                drawFill(canvas, set, line, points);
            }
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(dp(set.getLineWidth()));
            paint.setColor(set.getColor());
            canvas.drawPath(line, paint);
            if (set.isDrawCirclesEnabled()) {
                float radius = dp(set.getCircleRadius());
                paint.setStyle(Paint.Style.FILL);
                for (int i = 0; i < n; i++) {
                    paint.setColor(set.getCircleColor(i));
                    canvas.drawCircle(points[i].x, points[i].y, radius, paint);
                    // The hole is always white and half the circle radius in this stub, while the
                    // library takes the hole colour and hole radius from the data set.
                    if (set.isDrawCircleHoleEnabled()) {
                        paint.setColor(Color.WHITE);
                        canvas.drawCircle(points[i].x, points[i].y, radius / 2f, paint);
                    }
                }
            }
            if (set.isDrawValuesEnabled()) {
                textPaint.setTextAlign(Paint.Align.CENTER);
                textPaint.setColor(set.getValueTextColor());
                for (int i = 0; i < n; i++) {
                    canvas.drawText(data.formatValue(set.getEntryForIndex(i).getY()),
                            points[i].x, points[i].y - dp(5f), textPaint);
                }
            }
        }
    }

    /** Fills between the line and zero, or the bottom (top) of the chart when all values are above (below) it. */
    private void drawFill(Canvas canvas, LineDataSet set, Path line, PointF[] points) {
        float fillValue;
        if (set.getYMax() > 0 && set.getYMin() < 0) {
            fillValue = 0f;
        } else {
            fillValue = set.getYMin() >= 0 ? yMin : yMax;
        }
        float fillY = yToPixel(fillValue * animator.getPhaseY());
        Path fill = new Path(line);
        fill.lineTo(points[points.length - 1].x, fillY);
        fill.lineTo(points[0].x, fillY);
        fill.close();
        Drawable drawable = set.getFillDrawable();
        if (drawable != null) {
            canvas.save();
            canvas.clipPath(fill);
            drawable.setBounds((int) contentRect.left, (int) contentRect.top,
                    (int) contentRect.right, (int) contentRect.bottom);
            drawable.draw(canvas);
            canvas.restore();
        } else {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(set.getFillColor());
            paint.setAlpha(set.getFillAlpha());
            canvas.drawPath(fill, paint);
            paint.setAlpha(255);
        }
    }
}
