/*
 * Draws one horizontal bar that compares a current value with a target value onto a View's canvas.
 * draw picks a branch by comparing the two values. At or above target, the bar fills the full
 * width in the positive color and a vertical black line marks where the target falls. Below
 * target, the bar is shortened in proportion and the line sits at the right edge. The bar outline
 * comes from roundedRect, and the setters change state that the next draw reads.
 */
package ru.wellalix.mmchartlibrary.chart;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.view.View;

import ru.wellalix.ceoboard.R;
import ru.wellalix.mmchartlibrary.chart.model.Paintable;

public class TargetChart extends Paintable {

    private double currentValue;
    private double targetValue;
    private int positiveColor = Color.parseColor("#238C00");
    private int negativeColor = Color.RED;
    private boolean targetEnabled = true;
    /**
     * Stroke width of the target line in dp; draw multiplies it by screen density.
     */
    protected int targetWidth = 1;
    protected boolean negativeGradientEnabled = false;
    protected boolean positiveGradientEnabled = false;
    /**
     * Multiplies the saturation of the gradient's start color; the default 0 starts the gradient
     * at a fully desaturated shade of the bar color.
     */
    private float startAlpha = 0;
    private float endAlpha = 1;
    protected Paint valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);    // основная кисть рисования значения
    protected Paint targetPaint = new Paint(Paint.ANTI_ALIAS_FLAG);   // кисть рисования цели
    private static final float CORNER_RADIUS = 3;

    public TargetChart(double currentValue, double targetValue) {
        this.currentValue = currentValue;
        this.targetValue = targetValue;
    }

    public double getCurrentValue() {
        return currentValue;
    }

    public void setCurrentValue(double currentValue) {
        this.currentValue = currentValue;
    }

    public double getTargetValue() {
        return targetValue;
    }

    public void setTargetValue(double targetValue) {
        this.targetValue = targetValue;
    }

    public int getPositiveColor() {
        return positiveColor;
    }

    public void setPositiveColor(int positiveColor) {
        this.positiveColor = positiveColor;
    }

    public int getNegativeColor() {
        return negativeColor;
    }

    public void setNegativeColor(int negativeColor){
        this.negativeColor = negativeColor;
    }

    public boolean isTargetEnabled() {
        return targetEnabled;
    }

    public void setTargetEnabled(boolean targetEnabled) {
        this.targetEnabled = targetEnabled;
    }

    public boolean isNegativeGradientEnabled() {
        return negativeGradientEnabled;
    }

    public void setNegativeGradientEnabled(boolean negativeGradientEnabled) {
        this.negativeGradientEnabled = negativeGradientEnabled;
    }

    public boolean isPositiveGradientEnabled() {
        return positiveGradientEnabled;
    }

    public void setPositiveGradientEnabled(boolean positiveGradientEnabled) {
        this.positiveGradientEnabled = positiveGradientEnabled;
    }

    public int getTargetWidth() {
        return targetWidth;
    }

    public void setTargetWidth(int targetWidth) {
        this.targetWidth = targetWidth;
    }

    /**
     * draw applies startAlpha as a multiplier on the saturation of the gradient's left-end color.
     */
    public void setGradient(float startAlpha, float endAlpha){
        this.startAlpha = startAlpha;
        this.endAlpha = endAlpha;
    }

    @Override
    public void draw(View view, Canvas canvas) {
        final int width = view.getWidth();
        final int height = view.getHeight();
        // Density converts the dp values (the 48 dp minimum bar and the line width) to pixels.
        final float density = view.getResources().getDisplayMetrics().density;
        final float margin = getMargin(height);
        // Corner radius in pixels from the dimension resource, used by both bar branches.
        final float CORNER_RADIUS = view.getResources().getDimension(R.dimen.kpi_corner_radius);
        // The paint is reused across draws, so any shader set earlier is cleared before the branch
        // decides whether to set a new one.
        valuePaint.setShader(null);
        // Equal values count as reaching the target, so they take the positive branch.
        if (currentValue >= targetValue) {
            valuePaint.setColor(positiveColor);
            if (positiveGradientEnabled){
                // Builds the gradient's left color by keeping the hue and brightness of
                // positiveColor and scaling its saturation by startAlpha. The gradient then runs
                // left to right over the full width to the unmodified color, clamped past the
                // ends.
                float[] hsv = new float[3];
                Color.colorToHSV(positiveColor, hsv);
                hsv[1]*=startAlpha;
                int gradiendColor = Color.HSVToColor(hsv);
                valuePaint.setShader(new LinearGradient(0, height/2, width, height/2, gradiendColor, positiveColor, Shader.TileMode.CLAMP));
            }
            // At or above target, the bar always spans the whole view width, inset vertically by
            // the margin.
            canvas.drawPath(roundedRect(0, margin, width, height - margin, CORNER_RADIUS, false, false), valuePaint);
            if (targetEnabled) {
                // The line sits at the target's share of the current value, less the margin. For
                // current 200, target 150, width 400 and height 40, the margin is 2 and x =
                // 0.75*400-2 = 298.
                float targetX = (float) targetValue / (float) currentValue * width - margin;
                // Both zero count as equal, so the line goes where equal values put it.
                if (Float.isNaN(targetX))
                    targetX = width - margin;
                targetPaint.setColor(Color.BLACK);
                targetPaint.setStrokeWidth(targetWidth * density);
                canvas.drawLine(targetX, margin, targetX, height - margin, targetPaint);
            }
        } else {
            // Below target, the bar length is the current value's share of the target; current 30,
            // target 100 and width 400 give 120 px.
            float rectWidth = (float) currentValue / (float) targetValue * width;
            // Clamps to a 48 dp minimum so small or negative values still show a bar. At density
            // 2, 120 px stays, but current 10 would give 40 px and be raised to 96.
            if (rectWidth < 48 * density) {
                rectWidth = 48 * density;
            }
            valuePaint.setColor(negativeColor);
            if (negativeGradientEnabled){
                float[] hsv = new float[3];
                Color.colorToHSV(negativeColor, hsv);
                hsv[1]*=startAlpha;
                int gradiendColor = Color.HSVToColor(hsv);
                // The gradient spans the full view width, not the shortened bar, so a short bar
                // shows only the left part of the fade.
                valuePaint.setShader(new LinearGradient(0, height/2, width, height/2, gradiendColor, negativeColor, Shader.TileMode.CLAMP));
            }
            canvas.drawPath(roundedRect(0, margin, rectWidth, height - margin, CORNER_RADIUS, false, false), valuePaint);
            if (targetEnabled) {
                targetPaint.setColor(Color.BLACK);
                targetPaint.setStrokeWidth(targetWidth * density);
                // Here the full width stands for the target, so the line is fixed at the right
                // edge, inset by the margin.
                canvas.drawLine(width - margin, margin, width - margin, height - margin, targetPaint);
            }
        }
    }

    /**
     * Vertical inset for the bar and the line: a fixed 5 px for views taller than 50 px, otherwise
     * 5% of the height. So 40 gives 2 and 50 gives 2.5, while 51 jumps to 5.
     */
    private float getMargin(int height){
        float fMargin = height>50?5:height*0.05f;
        return fMargin;
    }

    /**
     * Utility function to build a round-rect in a path.
     */
    public static Path roundedRect(float left, float top, float right, float bottom, float rx, boolean hatchLeft, boolean hatchRight) {
        // rx is the corner radius. Each corner curves with a quadratic whose control point is the
        // corner itself, unless the hatch flag for its side is set, in which case it becomes a
        // square corner of two straight segments.
        Path path = new Path();
        path.moveTo(left + rx, top);                            //start in top-left

        if (hatchLeft){
            path.lineTo(left, top);                             //left-top-corner (hatch)
            path.lineTo(left, top + rx);                        //left side top
        }else{
            path.quadTo(left, top, left, top + rx);             //left side top
        }
        path.lineTo(left, bottom - rx);                         //left side bottom
        if (hatchLeft){
            path.lineTo(left, bottom);                          //left-bottom-corner (hatch)
            path.lineTo(left + rx, bottom);                     //bottom left
        }else{
            path.quadTo(left, bottom, left + rx, bottom);       //bottom left
        }
        path.lineTo(right - rx, bottom);                        //bottom right
        if (hatchRight){
            path.lineTo(right, bottom);                         //right-bottom-corner (hatch)
            path.lineTo(right, bottom - rx);                    //right side bottom
        }else{
            path.quadTo(right, bottom, right, bottom - rx);     //right side bottom
        }
        path.lineTo(right, top + rx);                           //right side top

        if (hatchRight){
            path.lineTo(right, top);                            //right-top-corner (hatch)
            path.lineTo(right - rx, top);                       //top right
        }else{
            path.quadTo(right, top, right - rx, top);           //top right
        }
        path.lineTo(left + rx, top);                            //top left

        path.close();
        return (path);
    }
}
