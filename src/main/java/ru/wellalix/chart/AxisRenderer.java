/*
 * Draws the chart's value axis: horizontal grid lines with formatted value labels left of the
 * plot, a vertical axis line and, when the cursor type is TOP, category labels under the plot.
 * Each frame, draw recomputes width and height from the view, takes padded limits from calc and
 * tick values from calcLabels, then maps each tick to a screen y. That mapping puts zero at
 * bottomPoint. calcLabels hands min values of zero or below to calcLabelsOld and searches for a
 * decimal step otherwise. draw reads data without a null check, so setData must come first.
 */
package ru.wellalix.chart;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Log;
import android.view.View;

import ru.wellalix.ceoboard.R;
import ru.wellalix.ceoboard.ui.reports.ReportsUtils;

public class AxisRenderer extends BaseRenderer {

    public static final int POSITION_LEFT = 1;
    private int position = POSITION_LEFT;
    private int axisWidth;

    /**
     * In dp; draw multiplies it by screen density before setting the paint size.
     */
    private float textSize = 12.0F;
    private int textColor = Color.DKGRAY;

    /**
     * Shared by grid lines and all labels; its color is set again before each kind of drawing.
     */
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ChartData data;
    private float width;
    private float height;

    private BarLineChartView.CursorType cursorType = BarLineChartView.CursorType.BOTTOM;


    public AxisRenderer(float width, float height, ChartOffset chartOffset) {
        super(width, height, chartOffset);
        paint.setColor(textColor);
    }

    @Override
    public void setData(ChartData data) {
        this.data = data;
    }

    public void setCursorType(BarLineChartView.CursorType cursorType) {
        this.cursorType = cursorType;
    }

    @Override
    protected void onDataChanged(ChartData data) {
    }

    /**
     * draw recomputes width and height from the view at its start, so values stored here last only
     * until the next frame.
     */
    protected void onSizeChanged(int w, int h) {
        width = w;
        height = h;
    }

    @Override
    protected void draw(View view, Canvas canvas) {

        width = calcWidth(view.getWidth());
        height = calcHeight(view.getHeight());
        final float density = view.getResources().getDisplayMetrics().density;

        paint.setTextSize(textSize * density);
        int grayColor = view.getContext().getResources().getColor(R.color.chart_gray);
        paint.setColor(grayColor);

        // Находим минимальное и максимальное значение графика
        final float[] limits = calc(data.getMinValue(), data.getMaxValue());
        float minValue = limits[0];
        float maxValue = limits[1];
        float range = maxValue - minValue;

        float[] y = calcLabels(minValue, maxValue);

        // реальная координата y нуля графика
        // ось всегда находится внизу
        // если min<0, то значит выходим за нижнюю границу и нужно поднять координату 0
        // высчитываем координату нуля
        // то есть если min -10 то высота axis поднимается на 10 * yScale
        float bottomPoint = height;

        float axisX = chartOffset.leftChartOffset;
        // The check reads the raw data minimum, but the shift uses the padded min; e.g. min -10,
        // max 40, height 500: range 50, so bottomPoint = 500 - 10*500/50 = 400.
        if (data.getMinValue() <= 0) bottomPoint = height - Math.abs(minValue) * height / range;

        // Space per tick; below 16dp, odd-index ticks are skipped. E.g. 10 ticks over 120px at
        // density 1 gives step 12 < 16, so only ticks 0, 2, 4, 6 and 8 are drawn.
        float step = height / y.length;
        boolean hideText = step < 16.0F * density;

        for (int i = 0; i < y.length; i++) {
            if (hideText && (i % 2 == 1)) continue;
            float point = y[i]; // если min>0 то пересчитываем
            float pointY = calcY(bottomPoint - point * height / range);
            // With a positive min, bottomPoint stays at height and ticks are measured from min;
            // e.g. min 100, max 200, height 500: tick 150 lands at 500 - 50*500/100 = 250 before
            // calcY.
            if (minValue > 0) pointY = calcY(bottomPoint - (point - minValue) * height / range);
            // A tick is drawn only when its y is below the top offset and no lower than
            // calcY(chartHeight).
            if (pointY <= chartOffset.topChartOffset) continue;
            if (pointY <= calcY(chartHeight)) {
                paint.setColor(Color.parseColor("#c9c9c9"));
                // Starts 8dp left of the axis, so it shows a tick mark, then spans the full plot
                // width.
                canvas.drawLine(axisX - 8 * density, pointY, axisX + width, pointY, paint);
                String lblStr = ReportsUtils.formatAbsValue(point);
                Rect textBounds = new Rect();
                paint.getTextBounds(lblStr, 0, lblStr.length(), textBounds);
                paint.setColor(Color.parseColor("#aaaaaa"));
                // Right-aligned 16dp left of the axis and centred on the line by adding half the
                // text height.
                canvas.drawText(lblStr, 0, lblStr.length(), axisX - textBounds.width() - 16 * density,
                        pointY + textBounds.height() / 2, paint);
            }

        }
        // ось всегда стоит в 0 - по Y
        paint.setColor(Color.parseColor("#c9c9c9"));
        canvas.drawLine(axisX, calcY(0), axisX, calcY(height), paint);

        float xStep = 48 * density;
        Rect textBounds = new Rect();
        paint.setColor(Color.parseColor("#aaaaaa"));
        // Category labels under the plot are drawn only in TOP mode.
        if (cursorType == BarLineChartView.CursorType.TOP) {
            float textY = height + 8 * density + textSize * density / 2;
            /*
              Прикидывает число элементов на графике. Если слишком много то отображает их каждый третий или четвертый и тд
             */
            // дополнительно высчитываем хватит ли ширины если поставить то что мы ходим.
            // иначе уменьшаем
            float neededWidth = 0;
            for (String xValue : data.xValues) {
                paint.getTextBounds(xValue, 0, xValue.length(), textBounds);
                // Each label is budgeted its text width plus 48dp of gap.
                neededWidth += textBounds.width() + xStep;
            }
            // Number of slots per drawn label; e.g. neededWidth 900 and width 400 give sy = 3, so
            // every third label is shown.
            int sy = (int) (neededWidth / width) + 1;
            if (sy == 1) {
                float currentX = axisX;
                // All labels fit, so each one is centred in an equal slot.
                float itemWidth = width / data.xValues.size();
                for (String xValue : data.xValues) {
                    paint.getTextBounds(xValue, 0, xValue.length(), textBounds);
                    float textWidth = textBounds.width();
                    float textX = currentX + (itemWidth - textWidth) / 2;
                    canvas.drawText(xValue, textX, calcY(textY), paint);
                    currentX += itemWidth;
                }
            } else {
                // Thinned labels sit at the centre of slot i, for i stepping by sy.
                if (data.xValues.size() > 1) {
                    float itemWidth = width / data.xValues.size();
                    for (int i = 0; i < data.xValues.size(); i += sy) {
                        String xValue = data.xValues.get(i);
                        paint.getTextBounds(xValue, 0, xValue.length(), textBounds);
                        float textWidth = textBounds.width();
                        float currentX = i * itemWidth + itemWidth / 2;
                        float textX = currentX - textWidth / 2;
                        canvas.drawText(xValue, calcX(textX), calcY(textY), paint);
                    }
                }
            }
        }
    }

    /**
     * Builds ticks from zero: non-positive multiples of a step when min is negative, then
     * non-negative multiples up past max. The step is the larger of step0 and step1. Each is a
     * power of ten, or two tenths of it when the max-based quotient is below 2. E.g. max 350:
     * degreeLim 2 and 350/100 = 3.5 give step1 100, so sy = 3 + 1 = 4. After the increment it is
     * 5, giving ticks 0, 100, 200, 300 and 400.
     */
    private float[] calcLabelsOld(float minValue, float maxValue) {

        // модуль минимального значения
        float lim = Math.abs(minValue);

        // количество цифр в модуле минимального значения
        int degreeLim = (int) Math.log10(lim);
        int step0 = (int) Math.pow(10, degreeLim);
        if (maxValue / Math.pow(10, degreeLim) < 2) {
            step0 = (int) Math.pow(10, degreeLim - 1) * 2;
        }
        Log.i("AxisRenderer", String.format("maxValue %f", maxValue));
        degreeLim = (int) Math.log10(maxValue);
        int step1 = (int) Math.pow(10, degreeLim);
        if (maxValue / Math.pow(10, degreeLim) < 2) {
            step1 = (int) Math.pow(10, degreeLim - 1) * 2;
        }
        // For a max below 2, the chosen step truncates to 0; forcing 1 keeps the division below
        // from using a zero step.
        if (step1 == 0) step1 = 1;
        float minMax = Math.max(step0, step1);

        int sy = (int) (maxValue / minMax) + 1;
        // Few ticks get doubled density; e.g. max 250 with step 100 gives sy 3, which becomes 6
        // with step 50. After the increment there are 7 ticks, 0 to 300.
        if (sy <= 3) {
            sy *= 2;
            minMax /= 2;
        }
        sy++;
        float[] y = new float[sy];
        int sy2 = 0;
        for (int i = 0; i < y.length; i++) {
            // от 0
            y[i] = i * minMax;
        }
        // по минимуму
        float[] y2;
        // A negative min adds t = floor(|min| / step) + 1 values, 0, -step, -2·step and so on,
        // placed before the positive ticks in res.
        if (minValue < 0) {
            int t = (int) (Math.abs(minValue) / minMax) + 1;
            y2 = new float[t];
            sy2 = y2.length;
            for (int i = 0; i < y2.length; i++) {
                // от 0
                y2[i] = i * (-1) * minMax;
            }
        } else {
            y2 = new float[0];
        }
        float[] res = new float[sy + sy2];
        for (int i = 0; i < sy2; i++) {
            res[i] = y2[i];
        }
        for (int i = 0; i < sy; i++) {
            res[sy2 + i] = y[i];
        }
        return res;
    }

    /**
     * For a positive min, the step starts at the power of ten at or below the range. It is halved
     * when its leading digit is 1 and divided by 5 otherwise, until more than 3 steps fit. Ticks
     * start at the first multiple of the step at or above min. E.g. min 101, max 126: range 25
     * gives step 10 and only 2 steps, so the step is halved to 5 and 5 steps fit. That gives 6
     * ticks, 105 through 130.
     */
    private float[] calcLabels(float minValue, float maxValue) {

        if (minValue <= 0) {
            return calcLabelsOld(minValue, maxValue);
        } else {
            float range = maxValue - minValue;
            int degreeLim = (int) Math.log10(range);
            // число единиц высоты
            float step = (float) Math.pow(10, degreeLim);
            int sy1 = (int) (range / step);
            // считаем только в одну строну
            while (sy1 <= 3) {
                degreeLim = (int) Math.log10(step);
                // если так, то на 2
                if ((int) (step / Math.pow(10, degreeLim)) == 1) {
                    step = step / 2f;
                } else {
                    // если нет, то не влазит. Дробим на 5
                    step = step / 5f;
                }
                sy1 = (int) (range / step);
            }
            int sy = sy1 + 1;
            float y1 = 0;
            float[] ydata = new float[sy];
            // не включает ноль
            y1 = (float) (Math.ceil(minValue / (double) step) * step);
            // Ticks are stored truncated to whole numbers.
            ydata[0] = (int) y1;
            for (int i = 1; i < ydata.length; i++) {
                y1 += step;
                ydata[i] = (int) y1;
            }
            return ydata;
        }
    }

    @Override
    public boolean onClick(View view, float x, float y) {
        return true;
    }
}
