/*
 * Builds a horizontal strip of colored, rounded bars that acts as a pie chart, with a title
 * TextView above it. The series list passed in is filtered and sorted in place: series with null
 * or empty values or a NaN first value are removed, and the rest are ordered by first value,
 * highest first. The top three get their own pieces, and any remaining series are summed into a
 * fourth "other" piece. Each piece's width is proportional to its share of the total. The title
 * starts with the largest piece's text and color, and tapping a piece replaces them with that
 * piece's.
 */
package ru.wellalix.chart.monitor;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import ru.wellalix.ceoboard.R;
import ru.wellalix.ceoboard.models.entity.kpi.KpiSeries;
import ru.wellalix.ceoboard.models.utils.NumericUtils;

public class MonitorPieChart extends LinearLayout {

    private static final int COUNT_OF_MAIN_PIECES = 3; //Количество больших элементов диаграммы
    /**
     * The minimum piece width is four corner radii, which leaves room for both rounded ends plus
     * the overlap.
     */
    private static final int MIN_WIDTH_MULTIPLIER = 4;

    private List<KpiSeries> series;

    public MonitorPieChart(@NonNull Context context) {
        super(context);
    }

    public MonitorPieChart(@NonNull Context context, List<KpiSeries> series) {
        super(context);
        this.series = series;
        init();
    }

    private void init() {
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        TextView chartTitle = new TextView(getContext());
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        chartTitle.setLayoutParams(layoutParams);
        chartTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size_small));
        chartTitle.setMaxLines(2);
        chartTitle.setGravity(Gravity.CENTER_HORIZONTAL);
        chartTitle.setEllipsize(TextUtils.TruncateAt.END);
        chartTitle.setPadding(0, 0, 0, getResources().getDimensionPixelSize(R.dimen.small_padding));
        addView(chartTitle);

        PiecesOfPieContainer piecesOfPieContainer = new PiecesOfPieContainer(getContext(), series, chartTitle);
        addView(piecesOfPieContainer);
    }

    private static class PiecesOfPieContainer extends LinearLayout {

        private List<KpiSeries> series;
        private TextView chartTitle;
        /**
         * Pieces read this in their own onMeasure through getParent, so they must be direct
         * children of this container.
         */
        private int containerWidth;

        public PiecesOfPieContainer(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // This must be recorded before super.onMeasure, because super measures the pieces, and
            // they read it.
            containerWidth = MeasureSpec.getSize(widthMeasureSpec);
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }

        public PiecesOfPieContainer(Context context, List<KpiSeries> series, TextView chartTitle) {
            super(context);
            this.series = series;
            this.chartTitle = chartTitle;
            init();
        }

        private void init() {
            deleteInvalidSeries();
            sortSeries();
            // The total includes the series that are later folded into the "other" piece, so all
            // percentages together add up to 1.
            double sumOfAllValues = 0;
            for (int i = 0; i < series.size(); i++) {
                KpiSeries kpiSeries = series.get(i);
                sumOfAllValues += kpiSeries.getValues().get(0).getValue();
            }

            // The sum of every series after the first three; it is zero when there are three or
            // fewer.
            double otherPieces = 0;
            for (int i = COUNT_OF_MAIN_PIECES; i < series.size(); i++) {
                otherPieces += series.get(i).getValues().get(0).getValue();
            }

            // At most four pieces are drawn. For example, values 50, 30, 10, 6 and 4 give a total
            // of 100 and pieces of 50%, 30%, 10% and an "other" piece of 10 (10%).
            for (int i = 0; i < Math.min(series.size(), COUNT_OF_MAIN_PIECES + 1); i++) {
                KpiSeries kpiSeries = series.get(i);
                double pieceValue;
                // Index 3 is the "other" piece, so that series' own value, title and color are
                // replaced by the aggregate and the "other" resources.
                if (i != COUNT_OF_MAIN_PIECES) {
                    pieceValue = kpiSeries.getValues().get(0).getValue();
                } else {
                    pieceValue = otherPieces;
                }
                double percentage = pieceValue / sumOfAllValues;
                String title = getResources().getString(R.string.monitor_report_pie_title,
                        NumericUtils.roundValueForUi(pieceValue),
                        NumericUtils.roundValueForUi(percentage * 100),
                        i == COUNT_OF_MAIN_PIECES ? getResources().getString(R.string.monitor_report_pie_other_title) : kpiSeries.getTitle()
                );
                // Series colors go through Color.parseColor, which throws IllegalArgumentException
                // on a string it cannot parse.
                PieceOfPieChart pieceOfPieChart = new PieceOfPieChart(getContext(),
                        percentage,
                        i == COUNT_OF_MAIN_PIECES ? ContextCompat.getColor(getContext(), R.color.monitor_report_pie_other_piece_color) : Color.parseColor(kpiSeries.getColor()),
                        i == 0 ? PieceOfPieChart.TYPE_FIRST :
                                i == series.size() - 1 ? PieceOfPieChart.TYPE_LAST :
                                        PieceOfPieChart.TYPE_MIDDLE,
                        Math.min(series.size(), COUNT_OF_MAIN_PIECES + 1),
                        title);
                if (i == 0) {
                    // The title starts with the first, largest piece.
                    chartTitle.setText(pieceOfPieChart.getTitle());
                    chartTitle.setTextColor(pieceOfPieChart.getColor());
                }
                LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                layoutParams.height = getResources().getDimensionPixelSize(R.dimen.monitor_single_bar_default_height);
                if (i != 0) {
                    // A negative margin of two corner radii pulls each later piece left, under the
                    // previous piece's rounded end. onMeasure adds the same amount to that piece's
                    // width, so its visible part keeps its share.
                    layoutParams.leftMargin = getContext().getResources().getDimensionPixelSize(R.dimen.monitor_panel_pie_bar_corner_radius) *  -2;
                }
                pieceOfPieChart.setLayoutParams(layoutParams);
                // Tapping a piece copies that piece's title and color into the shared title view.
                pieceOfPieChart.setOnClickListener(v -> {
                    chartTitle.setText(((PieceOfPieChart)v).getTitle());
                    chartTitle.setTextColor(((PieceOfPieChart)v).getColor());
                });
                addView(pieceOfPieChart);
            }
        }

        private void deleteInvalidSeries() {
            Iterator<KpiSeries> iterator = series.iterator();
            while (iterator.hasNext()) {
                KpiSeries kpiSeries = iterator.next();
                // Only the first value of each series is used anywhere in this class, so a series
                // is dropped when that value is missing or NaN.
                if (kpiSeries.getValues() == null || kpiSeries.getValues().isEmpty() || Double.isNaN(kpiSeries.getValues().get(0).getValue())) {
                    iterator.remove();
                }
            }
        }

        private void sortSeries() {
            // The arguments are compared in reversed order (o2 against o1), which gives a
            // descending sort.
            Collections.sort(series, (o1, o2) -> Double.compare(o2.getValues().get(0).getValue(), o1.getValues().get(0).getValue()));
        }
    }

    private static class PieceOfPieChart extends View {

        private static final int TYPE_FIRST = 1;
        private static final int TYPE_MIDDLE = 2;
        private static final int TYPE_LAST = 3;

        /**
         * onMeasure only checks for TYPE_FIRST, so TYPE_MIDDLE and TYPE_LAST give the same width.
         */
        private int type;

        private double percentage;

        private final int minWidth = getResources().getDimensionPixelSize(R.dimen.monitor_panel_pie_bar_corner_radius) * MIN_WIDTH_MULTIPLIER;

        private int countOfBars;

        @ColorInt
        private int color;

        private String title;

        public PieceOfPieChart(Context context) {
            super(context);
        }

        public PieceOfPieChart(Context context, double percentage, @ColorInt int color, int type, int countOfBars, String title) {
            this(context);
            this.percentage = percentage;
            this.color = color;
            this.type = type;
            this.countOfBars = countOfBars;
            this.title = title;
            addBackground();
        }

        private void addBackground() {
            GradientDrawable shape =  new GradientDrawable();
            shape.setShape(GradientDrawable.RECTANGLE);
            float radius = getResources().getDimensionPixelSize(R.dimen.monitor_panel_pie_bar_corner_radius);
            // The eight values are the x and y radii of the four corners, so every corner is
            // rounded.
            shape.setCornerRadii(new float[] { radius, radius, radius, radius, radius, radius, radius, radius});
            shape.setColor(color);
            setBackground(shape);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);

            // For example, a container of 1000 px, a corner radius of 5 and four pieces give
            // minWidth 20 and 920 available px. A 50% piece is then 460 + 20 = 480 px wide, plus
            // 10 more if it is not the first.
            int availableWidth = ((PiecesOfPieContainer)getParent()).containerWidth - countOfBars * minWidth;
            // Pieces after the first overlap the previous one by two corner radii
            int width = (int)(availableWidth * percentage + minWidth +
                            (type == TYPE_FIRST ? 0 : getResources().getDimensionPixelSize(R.dimen.monitor_panel_pie_bar_corner_radius) * 2));

            // Keeps the height from the first pass, which comes from the fixed height in the
            // layout params.
            super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
        }

        public String getTitle() {
            return title;
        }

        public int getColor() {
            return color;
        }
    }
}
