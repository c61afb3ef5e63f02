package ru.wellalix.chart.monitor;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import ru.wellalix.ceoboard.R;

/**
 * Кастомная вьюшка для реализации графика-спидометра в виде нескольких горизонтальных баров и одной вертикальной черты.
 * Горизонтальные бары отображают доли плохого, нормального и хорошего значений, а вертикальная черта отмечает положение значения
 */
public class MonitorSpeedometerChart extends FrameLayout {
    private static final int LINE_WIDTH = 4;

    private View verticalLine;
    private BarContainer barContainer;
    private double valuePercentage;

    public MonitorSpeedometerChart(@NonNull Context context) {
        super(context);
        init();
    }

    private void init() {
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // инициализация родительского лэйаута для баров
        barContainer = new BarContainer(getContext());
        LayoutParams containerLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        int margin = getContext().getResources().getDimensionPixelSize(R.dimen.micro_padding);
        containerLayoutParams.topMargin = margin;
        containerLayoutParams.bottomMargin = margin;
        containerLayoutParams.gravity = Gravity.CENTER_VERTICAL;
        barContainer.setLayoutParams(containerLayoutParams);
        addView(barContainer);
        // инициализация вертикальной линии для отображения значения
        verticalLine = new View(getContext());
        verticalLine.setBackgroundResource(android.R.color.black);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The line is as tall as a bar plus both container margins, so it sticks out above and
        // below the bars.
        layoutParams.height = margin * 2 + getContext().getResources().getDimensionPixelSize(R.dimen.monitor_single_bar_default_height);
        layoutParams.width = LINE_WIDTH;
        verticalLine.setLayoutParams(layoutParams);
        // Added after the bars so FrameLayout draws the line on top of them.
        addView(verticalLine);
    }

    /**
     * Задать долю плохого значения на графике
     *
     * @param percentage доля плохого значения на графике: от 0 до 1
     */
    public void setBadPercentage(double percentage) {
        barContainer.setBadPercentage(percentage);
    }

    /**
     * Задать долю нормального значения на графике
     * График считается так, что он отображает всю числовую ось.
     * Т.е, сумма значений percentage для плохого и нормального значения не должна превышать 1
     *
     * @param percentage доля нормального значения на графике: от 0 до 1
     */
    public void setNormalPercentage(double percentage) {
        barContainer.setNormalPercentage(percentage);
    }

    /**
     * Задать положение вертикальной линии на графике
     * @param valuePercentage доля значения на числовой оси
     */
    public void setValuePercentage(double valuePercentage) {
        // Only stores the value; the line moves on the next measure pass.
        this.valuePercentage = valuePercentage;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The line's margin is derived from the width just measured, so this must follow
        // super.onMeasure.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        LayoutParams lineLayoutParams = (LayoutParams) verticalLine.getLayoutParams();
        int widthWithoutPadding = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        // Line offset is value × inner width minus the line width, but never below LINE_WIDTH: at
        // 400 px and 0.5 the margin is 196; at 0.005 it is 4.
        lineLayoutParams.leftMargin = (int)(valuePercentage * widthWithoutPadding) > LINE_WIDTH ? (int)(valuePercentage * widthWithoutPadding) - LINE_WIDTH : LINE_WIDTH;
        verticalLine.setLayoutParams(lineLayoutParams);
    }

    /**
     * Вспомогательный класс для реализации родительского лэйаута для баров в графике спидометра
     */
    public static class BarContainer extends LinearLayout {
        private Bar badBar;
        private Bar normalBar;
        private Bar goodBar;

        public BarContainer(Context context) {
            super(context);
            init();
        }

        private void init() {
            badBar = new Bar(getContext());
            badBar.setBackgroundResource(R.drawable.monitor_speedometer_bad_rectangle);
            normalBar = new Bar(getContext());
            normalBar.setBackgroundResource(R.drawable.monitor_speedometer_normal_rectangle);
            goodBar = new Bar(getContext());
            goodBar.setBackgroundResource(R.drawable.monitor_speedometer_good_rectangle);
            // Order sets the left-to-right order: bad, normal, good.
            addView(badBar);
            addView(normalBar);
            addView(goodBar);
        }

        public void setBadPercentage(double percentage) {
            badBar.setPercentage(percentage);
        }

        public void setNormalPercentage(double percentage) {
            normalBar.setPercentage(percentage);
        }

        /**
         * Вспомогательная вьюшка для реализации одного бара в графике-спидометре
         */
        private static class Bar extends View {
            /**
             * Stays 1.0 unless set, so the good bar, never set here, takes whatever width its
             * measure pass offers.
             */
            private double percentage = 1.0;

            public Bar(Context context) {
                super(context);
            }

            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                // The first pass only yields the available width for the scaling below.
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                int height = getContext().getResources().getDimensionPixelSize(R.dimen.monitor_single_bar_default_height)
                        - getPaddingTop() - getPaddingBottom();
                // Width is the inner width scaled by the share, e.g. 300 px × 0.25 = 75 px.
                int width = (int) ((getMeasuredWidth() - getPaddingLeft() - getPaddingRight()) * percentage);
                // The bar is remeasured with an exact scaled width and a fixed height, whatever
                // the parent's spec allowed.
                super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            }

            public void setPercentage(double percentage) {
                this.percentage = percentage;
            }
        }
    }
}
