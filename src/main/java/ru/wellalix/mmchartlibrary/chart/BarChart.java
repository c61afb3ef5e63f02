/*
 * Draws a bar chart from a list of ValuePoints onto a canvas. draw finds the value range, always
 * including zero, and drawBars maps each value to a bar in its own equal-width slot. Bars at or
 * above zero rise from a shared baseline with rounded top corners, and negative bars hang below it
 * with rounded bottom corners. The paint inherited from BaseChart is reused for every bar, so each
 * bar resets its color and shader before drawing.
 */
package ru.wellalix.mmchartlibrary.chart;

import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.view.View;

import java.util.List;

import ru.wellalix.ceoboard.R;
import ru.wellalix.mmchartlibrary.chart.model.BaseChart;
import ru.wellalix.mmchartlibrary.chart.model.ValuePoint;

public class BarChart extends BaseChart {

    /**
     * Цвет столбцов с неотрицательным значением, если у точки не задан собственный цвет {@link ValuePoint#getColor()}.
     * Цвет столбцов с отрицательным значением, если у точки не задан собственный цвет {@link ValuePoint#getColor()}.
     */

    protected int color = DEFAULT_COLOR;
    protected int negativeColor = NEGATIVE_COLOR;
    /**
     * When false, negative bars use color instead of negativeColor; a point's own color overrides
     * both.
     */
    protected boolean negaticeColorEnabled = false;

    public BarChart(List<ValuePoint> points) {
        super(points);

    }

    /**
     * With 0.8 the gradient reaches the bottom color 80% of the way down a positive bar, and CLAMP
     * keeps the last 20% in that color.
     */
    private final float gradientYratio = .8f;


    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }


    public int getNegativeColor() {
        return negativeColor;
    }

    public void setNegativeColor(int negativeColor) {
        this.negativeColor = negativeColor;
    }



    public boolean isNegaticeColorEnabled() {
        return negaticeColorEnabled;
    }

    public void setNegaticeColorEnabled(boolean negaticeColorEnabled) {
        this.negaticeColorEnabled = negaticeColorEnabled;
    }

    @Override
    public void draw(View owner, Canvas canvas) {
        // Both bounds start at zero, so maxValue is never negative and minValue never positive,
        // and the baseline stays in range even when every value has the same sign. NaN values are
        // left out of the range and skipped again when drawing.
        float maxValue = 0;
        float minValue = 0;
        for (int i = 0; i < points.size(); i++) {
            ValuePoint vp = points.get(i);
            if (Double.isNaN(vp.getValue()))
                continue;
            maxValue = Math.max(maxValue, vp.getValueFloat());
            minValue = Math.min(minValue, vp.getValueFloat());
        }
        drawBars(owner, canvas, maxValue, minValue);
    }

    protected void drawBars(View owner, Canvas canvas, float maxValue, float minValue) {

        final float CORNER_RADIUS = owner.getResources().getDimension(R.dimen.kpi_corner_radius);


        float viewHeight = owner.getHeight();
        float width = canvas.getWidth();
        float paddingTop = owner.getPaddingTop() + getMarginHeight(viewHeight);
        float paddingBottom = owner.getPaddingBottom() + getMarginHeight(viewHeight);
        float paddingLeft = owner.getPaddingLeft();
        float paddingRight = owner.getPaddingRight();

        float d = owner.getContext().getResources().getDisplayMetrics().density;

        float margin = getMarginHeight(canvas.getHeight());

        maxValue = Math.abs(maxValue);

        // ky converts values to pixels over the whole range. Example: 160 px of drawable height
        // with max 30 and min -10 gives yK 40 and ky 4, so the baseline sits 120 px below ry. When
        // every value is zero, ky is 0 and all bars collapse onto the baseline.
        float yK = (maxValue + Math.abs(minValue));
        float va = viewHeight - paddingTop - paddingBottom;
        float ky = yK == 0 ? 0 : va / yK;
        float ry = paddingTop;

        // Each point gets an equal slot, and addWidth trims a twelfth of the slot from each side,
        // so a 60 px slot holds a 50 px bar.
        float kx = (width - paddingLeft - paddingRight) / points.size();
        float pct = 0.16666667f;
        float addWidth = kx * pct / 2;

        if (showAxis) {
            Paint axis = new Paint(Paint.ANTI_ALIAS_FLAG);
            axis.setStrokeWidth(d);
            axis.setColor(axisColor);
            // The axis is drawn at the zero baseline, maxValue * ky below the top padding.
            canvas.drawLine(0, maxValue * ky + ry, width, maxValue * ky + ry, axis);
        }

        for (int i = 0; i < points.size(); i++) {
            float dk = kx * i;

            ValuePoint vp = points.get(i);
            float valueFloat = vp.getValueFloat();
            if (Float.isNaN(valueFloat)) continue;

            if (valueFloat >= 0) {
                float left = dk + paddingLeft + addWidth;
                // With ky 4 and max 30, a value of 15 puts the top 60 px below ry.
                float top = (maxValue - valueFloat) * ky + ry;
                float right = dk + kx + paddingLeft - addWidth;
                float bottom = maxValue * ky + ry;

                paint.setColor(color);
                // The shader must be cleared because the paint is shared; otherwise a previous
                // bar's gradient would carry over to this one.
                paint.setShader(null);

                if (vp.getColor() != null) {
                    paint.setColor(vp.getColor());
                    if (vp.getBottomColor() != null) {
                        // The gradient needs both per-point colors. Its end lies gradientYratio of
                        // the bar height below the top.
                        Shader shader = new LinearGradient(0, top, 0, top + (bottom - top) * gradientYratio, vp.getColor(), vp.getBottomColor(), Shader.TileMode.CLAMP);
                        paint.setShader(shader);
                    }
                }


                Path path = new Path();

                float cornerRadius = CORNER_RADIUS;
                // The radius is capped at the bar height so the corner curves don't reach past the
                // baseline on very short bars.
                if (cornerRadius > Math.abs(top - bottom)) {
                    cornerRadius = Math.abs(top - bottom);
                }

                // The path runs up the left edge, rounds both top corners with quadratic curves,
                // and closes along the baseline.
                path.moveTo(left, bottom);
                path.lineTo(left, top + cornerRadius);
                path.quadTo(left, top, left + cornerRadius, top);
                path.lineTo(right - cornerRadius, top);
                path.quadTo(right, top, right, top + cornerRadius);
                path.lineTo(right, bottom);
                path.close();

                canvas.drawPath(path,paint);
            } else {
                float left = dk + paddingLeft + addWidth;
                // A negative bar spans from the baseline down by the value's magnitude, so -10
                // with ky 4 ends 40 px below the baseline.
                float top = maxValue * ky + ry;
                float right = dk + kx + paddingLeft - addWidth;
                float bottom = (maxValue + Math.abs(valueFloat)) * ky + ry;

                paint.setColor(negaticeColorEnabled ? negativeColor : color);
                // Negative bars get no gradient, only the optional per-point color.
                paint.setShader(null);

                if (vp.getColor() != null) {
                    paint.setColor(vp.getColor());
                }

                float barHeight = Math.abs(top - bottom);
                float cornerRadius = CORNER_RADIUS;
                if (cornerRadius > Math.abs(top - bottom)) {
                    cornerRadius = Math.abs(top - bottom);
                }
                Path path = new Path();
                // Mirrors the positive path: the rounded corners are at the bottom and the flat
                // edge sits on the baseline.
                path.moveTo(left, top);
                path.lineTo(left, bottom - cornerRadius);
                path.quadTo(left, bottom, left + cornerRadius, bottom);
                path.lineTo(right - cornerRadius, bottom);
                path.quadTo(right, bottom, right, bottom - cornerRadius);
                path.lineTo(right, top);
                path.close();
                canvas.drawPath(path,paint);
            }
        }
    }


}
