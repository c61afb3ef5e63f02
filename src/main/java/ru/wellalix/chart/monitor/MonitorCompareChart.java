/*
 * Stacks two horizontal bars, plan above fact, inside a vertical LinearLayout and shortens a bar
 * in proportion to a relative deviation. setDeviationRel sends a positive deviation to the plan
 * bar and a zero or negative one to the fact bar, so each call changes only one bar. The other bar
 * keeps its earlier deviation, which starts at zero and means full width. Each bar takes its
 * height from a dimension resource and its width from the width its parent allows.
 */
package ru.wellalix.chart.monitor;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import ru.wellalix.ceoboard.R;

public class MonitorCompareChart extends LinearLayout{

    private static final int MIN_WIDTH = 3;

    private Bar planBar;
    private Bar factBar;

    public MonitorCompareChart(Context context) {
        super(context);
        init();
    }

    private void init() {
        setOrientation(VERTICAL);

        planBar = new Bar(getContext());
        planBar.setBackgroundResource(R.drawable.monitor_compare_plan_rectangle);
        planBar.setMinimumWidth(MIN_WIDTH);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParams.bottomMargin = getContext().getResources().getDimensionPixelSize(R.dimen.small_padding);
        planBar.setLayoutParams(layoutParams);

        factBar = new Bar(getContext());
        factBar.setBackgroundResource(R.drawable.monitor_compare_fact_rectangle);
        factBar.setMinimumWidth(MIN_WIDTH);
        addView(planBar);
        addView(factBar);
    }

    /**
     * For example, 25 shortens the plan bar to 75% of its width, -25 shortens the fact bar to 75%,
     * and 0 goes to the fact bar without shortening it.
     */
    public void setDeviationRel(double deviationRel) {
        if (deviationRel > 0) {
            planBar.setDeviationRel(deviationRel);
        } else {
            factBar.setDeviationRel(deviationRel);
        }
    }

    private static class Bar extends View {

        private double deviationRel;

        public Bar(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // The first pass sets the measured width from the parent's spec; the proportional
            // width below is taken from it, and the second pass then fixes both sizes exactly.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);

            int height = getContext().getResources().getDimensionPixelSize(R.dimen.monitor_compare_bar_height)
                    - getPaddingTop() - getPaddingBottom();

            // Inner width times (100 - deviation) / 100; for example, an inner width of 400 px
            // with deviation 30 gives 280 px.
            int width = (int)((getMeasuredWidth() - getPaddingLeft() - getPaddingRight())
                    * (100 - deviationRel) / 100);
            super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }

        public void setDeviationRel(double deviationRel) {
            // Only the magnitude is stored, because the sign has already chosen which bar to
            // change.
            this.deviationRel = Math.abs(deviationRel);
        }
    }
}
