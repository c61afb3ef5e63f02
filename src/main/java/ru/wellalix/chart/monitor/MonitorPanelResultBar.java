/*
 * Shows a value bar on top of a background drawable, where the inner view's width is a percentage,
 * on a 0..100 scale, of the available width. setPercentage only stores the number; the inner view
 * applies it during its next measure pass. The value bar is never narrower than twice its corner
 * radius.
 */
package ru.wellalix.chart.monitor;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.FrameLayout;

import ru.wellalix.ceoboard.R;

public class MonitorPanelResultBar extends FrameLayout{

    private PercentageWidthView valueView;

    public MonitorPanelResultBar(@NonNull Context context) {
        super(context);
        init();
    }

    private void init() {
        setBackgroundResource(R.drawable.panel_result_backroung);

        valueView = new PercentageWidthView(getContext());
        valueView.setBackgroundResource(R.drawable.panel_result_value);
        addView(valueView);
    }

    public void setPercentage(double percentage) {
        if (valueView != null) {
            valueView.setPercentage(percentage);
        }
    }

    private static class PercentageWidthView extends View {

        private double percentage;

        public PercentageWidthView(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);

            int widthWithoutPadding = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
            // For example, an inner width of 300 with a percentage of 40 gives 120 px.
            int width =  (int)(widthWithoutPadding * percentage / 100);
            // The minimum of two corner radii keeps both rounded ends drawable, even at 0%.
            int minWidth = getContext().getResources().getDimensionPixelSize(R.dimen.monitor_panel_result_bar_corner_radius) * 2;
            super.onMeasure(MeasureSpec.makeMeasureSpec(Math.max(width, minWidth), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
        }

        public void setPercentage(double percentage) {
            this.percentage = percentage;
        }
    }
}
