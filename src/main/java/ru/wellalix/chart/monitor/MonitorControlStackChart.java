/*
 * Draws one horizontal fact bar whose width is a fraction of the available width and places a thin
 * black vertical marker over it at the plan fraction. Both fractions start at 1, which means full
 * width, and both use a 0..1 scale rather than 0..100. The setters only store values: the fact
 * bar's own onMeasure applies the fact fraction, and this layout's onMeasure moves the marker
 * through its left margin.
 */
package ru.wellalix.chart.monitor;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import ru.wellalix.ceoboard.R;

public class MonitorControlStackChart extends FrameLayout {

    private Bar factBar;
    private View verticalLine;

    private static final int LINE_WIDTH = 4;

    /**
     * A fraction of the inner width; a value of 1 places the marker at the right edge.
     */
    private double planPercentage = 1;

    public MonitorControlStackChart(@NonNull Context context) {
        super(context);
        init();
    }

    private void init() {
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        factBar = new Bar(getContext());
        factBar.setBackgroundResource(R.drawable.monitor_control_stack_rectangle);

        LayoutParams containerLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        int margin = getContext().getResources().getDimensionPixelSize(R.dimen.micro_padding);
        containerLayoutParams.topMargin = margin;
        containerLayoutParams.bottomMargin = margin;
        containerLayoutParams.gravity = Gravity.CENTER_VERTICAL;
        factBar.setLayoutParams(containerLayoutParams);
        addView(factBar);

        verticalLine = new View(getContext());
        verticalLine.setBackgroundResource(android.R.color.black);

        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The marker height is the bar height plus the bar's top and bottom micro-padding margins,
        // so the line spans the full bar area.
        layoutParams.height = getContext().getResources().getDimensionPixelSize(R.dimen.micro_padding) * 2
                + getContext().getResources().getDimensionPixelSize(R.dimen.monitor_single_bar_default_height);
        layoutParams.width = LINE_WIDTH;
        verticalLine.setLayoutParams(layoutParams);
        addView(verticalLine);
    }

    public void setPlanPercentage(double planPercentage) {
        this.planPercentage = planPercentage;
    }

    public void setFactPercentage(double factPercentage) {
        factBar.setPercentage(factPercentage);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        LayoutParams lineLayoutParams = (LayoutParams) verticalLine.getLayoutParams();
        int widthWithoutPadding = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        // This puts the marker's right edge at the plan position; for example, an inner width of
        // 500 with a plan of 0.6 gives 300, so the margin is 296. When the product is LINE_WIDTH
        // or less (plan 0, for example), the margin falls back to LINE_WIDTH, so the marker never
        // sits flush against the left edge.
        lineLayoutParams.leftMargin = (int)(planPercentage * widthWithoutPadding) > LINE_WIDTH ?
                        (int)(planPercentage * widthWithoutPadding) - LINE_WIDTH : LINE_WIDTH;
        // The margin is computed during measure so that FrameLayout's following layout pass
        // positions the marker with it.
        verticalLine.setLayoutParams(lineLayoutParams);
    }

    private static class Bar extends View {

        private double percentage = 1;

        public Bar(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);

            // The height comes from the dimension resource and ignores the parent's height spec.
            int height = getContext().getResources().getDimensionPixelSize(R.dimen.monitor_single_bar_default_height)
                    - getPaddingTop() - getPaddingBottom();

            // Inner width times the fraction; for example, 500 × 0.3 gives 150. The next line
            // raises any result below the minimum-width dimension, so a tiny fact value still
            // shows a visible bar.
            int width = (int)((getMeasuredWidth() - getPaddingLeft() - getPaddingRight()) * percentage);
            super.onMeasure(MeasureSpec.makeMeasureSpec(Math.max(getContext().getResources().getDimensionPixelSize(R.dimen.monitor_control_stack_min_width_of_value), width), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }

        public void setPercentage(double percentage) {
            this.percentage = percentage;
        }
    }
}
