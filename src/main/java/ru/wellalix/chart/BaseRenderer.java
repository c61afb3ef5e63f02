/*
 * Base class for chart renderers. It keeps the view size and the margins, and derives the
 * plotting-area size from them. It maps plotting-area coordinates to view coordinates and computes
 * rounded axis bounds in calc. Subclasses do the drawing, the data reaction and the click
 * handling. setData stores the data before it calls the subclass hook.
 */
package ru.wellalix.chart;

import android.graphics.Canvas;
import android.view.View;

public abstract class BaseRenderer {
    protected ChartOffset chartOffset;
    protected float width;
    protected float height;

    /**
     * Size of the plotting area: the view width or height minus both side margins. It is computed
     * once, in the constructor.
     */
    protected float chartWidth;
    protected float chartHeight;

    protected ChartData data;

    public BaseRenderer(float width, float height, ChartOffset chartOffset) {
        this.chartOffset = chartOffset;
        this.width = width;
        this.height = height;
        // chartOffset must be assigned before these calls, because calcWidth and calcHeight read
        // it.
        this.chartWidth = calcWidth(width);
        this.chartHeight = calcHeight(height);
    }

    float calcHeight(float height) {
        return height - chartOffset.topChartOffset - chartOffset.bottomChartOffset;
    }

    float calcWidth(float width) {
        return width - chartOffset.leftChartOffset - chartOffset.rightChartOffset;
    }

    /**
     * Shifts a coordinate measured inside the plotting area by the left margin, giving a view
     * coordinate. calcY does the same with the top margin.
     */
    float calcX(float x) {
        return chartOffset.leftChartOffset + x;
    }

    float calcY(float y) {
        return chartOffset.topChartOffset + y;
    }

    public void setData(ChartData data) {
        // The field is set before the hook runs, so onDataChanged implementations can read either
        // the argument or this.data.
        this.data = data;
        onDataChanged(data);
    }

    /**
     * Вычисление расположения шкалы
     *
     * @param minValue1 минимальное значение
     * @param maxValue1 максимальное значение
     * @return массив из двух чисел: minValue первое, maxValue - второе
     */
    protected float[] calc(float minValue1, float maxValue1) {
        float[] result = new float[2];
        float range = maxValue1 - minValue1;
        float psevdoStep = range / 4;
        // The step is 1 or 5 times the power of ten of a quarter of the range; the exponent is
        // truncated toward zero. Example: 3..47 gives a range of 44 and a quarter of 11, so the
        // exponent is 1 and the leading digit is 1, giving a step of 10.
        int ciferCount = (int) Math.log10(psevdoStep);
        int firstCifer = ((int) (psevdoStep / Math.pow(10, ciferCount)) > 2) ? 5 : 1;
        float step = (float) (firstCifer * Math.pow(10, ciferCount));

        float minValue;
        float maxValue;

        // Fallback for minValue1 == 0, which neither branch below handles: 10% of the range is
        // added below and above.
        minValue = minValue1 - range * .1f;
        maxValue = maxValue1 + range * .1f;

        if (minValue1 > 0) {
            // Example for 3..47 with step 10: ceil(0.3)*10 = 10, minus one step gives 0; stepping
            // up past 47 reaches 50, and adding half a step gives the result [0, 55].
            double i = Math.ceil(minValue1 / (double) step) * step;
            i -= step;
            minValue = (float) i;
            while (i < maxValue1) {
                i += step;
            }
            // When the maximum sits exactly on a gridline, one more full step is added before the
            // half-step margin.
            if (i == maxValue1) {
                i += step;
                i += step / 2;
            } else {
                i += step / 2;
            }
            maxValue = (float) i;
        } else if (minValue1 < 0) {
            // Example for -12..30 with step 10: stepping down from 0 stops at -20; stepping up
            // stops at 30, and adding half a step gives the result [-20, 35].
            float i = 0;
            while (i >= minValue1) {
                i -= step;
            }
            minValue = i;
            while (i < maxValue1) {
                i += step;
            }
            i += step / 2;
            maxValue = i;

        }

        float rangeWithMargin = maxValue - minValue;
        result[0] = minValue;
        result[1] = maxValue;

        return result;
    }

    protected abstract void draw(View chart, Canvas canvas);

    protected abstract void onDataChanged(ChartData data);

    public abstract boolean onClick(View chart, float x, float y);
}
