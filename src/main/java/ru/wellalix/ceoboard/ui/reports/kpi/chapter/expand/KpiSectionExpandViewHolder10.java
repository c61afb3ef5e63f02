/*
 * Binds an expanded KPI section that compares the first value of the first two series, treating
 * series 1 as the current figure and series 2 as the baseline. bindSection fills in the titles and
 * values and picks a trend icon from which value is larger. It writes series 1's delta text
 * through formatDelta and gives each ChartView a TargetAdapter whose single TargetChart is drawn
 * in one colour. A "good" or "bad" section result overrides the colours and can swap the icon for
 * a bitmap turned by rotateDrawable; with no result, the colours follow the comparison alone.
 */
package ru.wellalix.ceoboard.ui.reports.kpi.chapter.expand;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

import ru.wellalix.ceoboard.R;
import ru.wellalix.ceoboard.models.entity.kpi.KpiSection;
import ru.wellalix.ceoboard.models.entity.kpi.KpiSeries;
import ru.wellalix.ceoboard.models.entity.kpi.KpiValue;
import ru.wellalix.ceoboard.ui.reports.ReportsUtils;
import ru.wellalix.mmchartlibrary.ChartView;
import ru.wellalix.mmchartlibrary.chart.TargetChart;
import ru.wellalix.mmchartlibrary.chart.model.BaseChartAdapter;
import ru.wellalix.mmchartlibrary.chart.model.Paintable;

public class KpiSectionExpandViewHolder10 extends KpiSectionExpandViewHolder {
    /**
     * Layout this holder is built for; every view id looked up in the constructor is expected to
     * exist in it.
     */
    public static final int viewResId = R.layout.item_kpi_section_expand_10;

    /**
     * Integer pattern grouped in threes with no fraction digits; the constructor replaces the
     * locale grouping separator with a space, so 1234567 would format as "1 234 567".
     */
    private DecimalFormat dfDelta = new DecimalFormat("###,###,###");

    private final ChartView cvSeries1;
    private final ChartView cvSeries2;
    private final TextView tvSeries1;
    private final TextView tvSeries2;
    private final TextView tvSeries1Value;
    private final TextView tvSeries2Value;
    private final TextView tvSeries1Delta;
    private final TextView tvSeries2Delta;
    private final ImageView ivSeries1Delta;
    private final ImageView ivSeries2Delta;

    public KpiSectionExpandViewHolder10(View itemView) {
        super(itemView);
        DecimalFormatSymbols dfs = new DecimalFormatSymbols();
        dfs.setGroupingSeparator(' ');
        dfDelta.setDecimalFormatSymbols(dfs);

        cvSeries1 = itemView.findViewById(R.id.cvSeries1);
        cvSeries2 = itemView.findViewById(R.id.cvSeries2);
        tvSeries1 = itemView.findViewById(R.id.tvSeries1);
        tvSeries2 = itemView.findViewById(R.id.tvSeries2);
        tvSeries1Value = itemView.findViewById(R.id.tvSeries1Value);
        tvSeries2Value = itemView.findViewById(R.id.tvSeries2Value);
        tvSeries1Delta = itemView.findViewById(R.id.tvSeries1Delta);
        tvSeries2Delta = itemView.findViewById(R.id.tvSeries2Delta);
        ivSeries1Delta = itemView.findViewById(R.id.ivSeries1Delta);
        ivSeries2Delta = itemView.findViewById(R.id.ivSeries2Delta);
    }

    @Override
    public void bindSection(KpiSection kpiSection) {
        super.bindSection(kpiSection);
        // A null list or fewer than two series leaves every view as it was; only series 0 and 1
        // are read, and any further series are ignored.
        if (kpiSection.getSeriesList() != null) {
            if (kpiSection.getSeriesList().size() > 1) {
                KpiSeries series1 = kpiSection.getSeriesList().get(0);
                KpiSeries series2 = kpiSection.getSeriesList().get(1);

                tvSeries1.setText(series1.getTitle());
                tvSeries2.setText(series2.getTitle());

                // Only index 0 of each series is used; if either series has no values, the titles
                // are set but the values, deltas and charts are not.
                if ((series1.getValues().size() > 0) && (series2.getValues().size() > 0)) {
                    double series1Value = series1.getValues().get(0).getValue();
                    double series2Value = series2.getValues().get(0).getValue();

                    // NaN is shown as "-", but NaN also makes every comparison below false, so any
                    // pair containing NaN takes the lower (else) branch.
                    tvSeries1Value.setText(Double.isNaN(series1Value) ? "-" : ReportsUtils.formatAbsValue(series1Value));
                    tvSeries2Value.setText(Double.isNaN(series2Value) ? "-" : ReportsUtils.formatAbsValue(series2Value));

                    // Only the first delta text is shown, and it describes series 1 relative to
                    // series 2.
                    tvSeries1Delta.setVisibility(View.VISIBLE);
                    tvSeries2Delta.setVisibility(View.GONE);

                    // Ties count as upward: 100 against 100 gets the up icon.
                    if (series1Value >= series2Value) {
                        ivSeries1Delta.setImageResource(R.drawable.trend_up_svg);
                        // A "bad" result on an upward move replaces the up icon with the down
                        // bitmap turned 180 degrees. If decoding yields no bitmap, the up drawable
                        // is tinted with a fixed colour instead, and mutate() keeps that tint off
                        // other users of the same drawable.
                        if (kpiSection.getResult() != null && kpiSection.getResult().equals("bad")) {
                            Bitmap icon = BitmapFactory.decodeResource(tvSeries1Delta.getResources(), R.drawable.trend_down_svg);
                            if (null != icon) {
                                Bitmap flipped = rotateDrawable(icon);
                                Drawable d = new BitmapDrawable(flipped);
                                ivSeries1Delta.setImageDrawable(d);
                            } else {
                                Drawable mWrappedDrawable = DrawableCompat.wrap(tvSeries1Delta.getResources().getDrawable(R.drawable.trend_up_svg).mutate());
                                DrawableCompat.setTint(mWrappedDrawable, Color.parseColor("#ff4132"));
                                DrawableCompat.setTintMode(mWrappedDrawable, PorterDuff.Mode.SRC_IN);
                                ivSeries1Delta.setImageDrawable(mWrappedDrawable);
                            }
                        }

                        // In the upper branch the series 2 chart takes series2Value as current and
                        // series1Value as target.
                        cvSeries2.setAdapter(new TargetAdapter(series2Value, series1Value, colorGray));

                        double deltaAbs = series1Value - series2Value;
                        // deltaRel is series 1 as a percentage of |series 2|: 120 against 100
                        // gives (20 / 100 + 1) * 100 = 120, so the text holds the absolute delta
                        // 20 and then 120 in parentheses.
                        double deltaRel = ((series1Value - series2Value) / Math.abs(series2Value) + 1.0) * 100.0;
                        tvSeries1Delta.setText(formatDelta(deltaAbs, deltaRel));
                    } else {
                        ivSeries1Delta.setImageResource(R.drawable.trend_down_svg);
                        // Mirror of the case above: a "good" result on a downward move shows the
                        // up bitmap turned 180 degrees, or tints the down drawable when no bitmap
                        // is decoded.
                        if (kpiSection.getResult() != null && kpiSection.getResult().equals("good")) {
                            Bitmap icon = BitmapFactory.decodeResource(tvSeries1Delta.getResources(), R.drawable.trend_up_svg);
                            if (null != icon) {
                                Bitmap flipped = rotateDrawable(icon);
                                Drawable d = new BitmapDrawable(flipped);
                                ivSeries1Delta.setImageDrawable(d);
                            } else {
                                Drawable mWrappedDrawable = DrawableCompat.wrap(tvSeries1Delta.getResources().getDrawable(R.drawable.trend_down_svg).mutate());
                                DrawableCompat.setTint(mWrappedDrawable, Color.parseColor("#36bd8b"));
                                DrawableCompat.setTintMode(mWrappedDrawable, PorterDuff.Mode.SRC_IN);
                                ivSeries1Delta.setImageDrawable(mWrappedDrawable);
                            }
                        }

                        // For two negatives, -50 against -20 gives deltaAbs = 20 - 50 = -30 and
                        // deltaRel = (-30 / 20 + 1) * 100 = -50.
                        if ((series1Value < 0) && (series2Value < 0)) {
                            double deltaAbs = Math.abs(series2Value) - Math.abs(series1Value);
                            double deltaRel = ((series1Value - series2Value) / Math.abs(series2Value) + 1.0) * 100.0;
                            tvSeries1Delta.setText(formatDelta(deltaAbs, deltaRel));
                        } else {
                            double deltaAbs = series1Value - series2Value;
                            double deltaRel = ((series1Value - series2Value) / Math.abs(series2Value) + 1.0) * 100.0;
                            tvSeries1Delta.setText(formatDelta(deltaAbs, deltaRel));
                        }

                        // Shift both values by |series1Value| so the charts are drawn from zero
                        if ((series1Value < 0) && (series2Value < 0)) {
                            // With -50 and -20 the pair becomes 0 and 30; the colouring and the
                            // charts below receive these shifted values.
                            series2Value += Math.abs(series1Value);
                            series1Value += Math.abs(series1Value);
                        }

                        // In the lower branch the series 2 chart gets its own value as both
                        // current and target.
                        cvSeries2.setAdapter(new TargetAdapter(series2Value, series2Value, colorGray));
                    }

                    // An explicit result decides the colours: "good" paints series 1 in colorGreen
                    // and "bad" in colorRed, with series 2 in colorGray and cvSeries1 given a
                    // chart in the same colour. Any other non-null result paints every text
                    // colorRed and sets no new adapter on cvSeries1.
                    if (kpiSection.getResult() != null) {
                        if (kpiSection.getResult().equals("good")) {
                            tvSeries1.setTextColor(colorGreen);
                            tvSeries2.setTextColor(colorGray);
                            tvSeries1Value.setTextColor(colorGreen);
                            tvSeries2Value.setTextColor(colorGray);
                            tvSeries1Delta.setTextColor(colorGreen);
                            cvSeries1.setAdapter(new TargetAdapter(series1Value, series2Value, colorGreen));
                        } else if (kpiSection.getResult().equals("bad")) {
                            tvSeries1.setTextColor(colorRed);
                            tvSeries2.setTextColor(colorGray);
                            tvSeries1Value.setTextColor(colorRed);
                            tvSeries2Value.setTextColor(colorGray);
                            tvSeries1Delta.setTextColor(colorRed);
                            cvSeries1.setAdapter(new TargetAdapter(series1Value, series2Value, colorRed));
                        } else {
                            tvSeries1.setTextColor(colorRed);
                            tvSeries2.setTextColor(colorRed);
                            tvSeries1Value.setTextColor(colorRed);
                            tvSeries2Value.setTextColor(colorRed);
                            tvSeries1Delta.setTextColor(colorRed);
                        }
                    } else {
                        // With no result, colour follows the comparison on the possibly shifted
                        // values; the shifted pair 0 and 30 from above is lower, so it gets
                        // colorRed.
                        if (series1Value >= series2Value) {
                            tvSeries1.setTextColor(colorGreen);
                            tvSeries2.setTextColor(colorGray);
                            tvSeries1Value.setTextColor(colorGreen);
                            tvSeries2Value.setTextColor(colorGray);
                            tvSeries1Delta.setTextColor(colorGreen);
                            cvSeries1.setAdapter(new TargetAdapter(series1Value, series2Value, colorGreen));
                        } else {
                            tvSeries1.setTextColor(colorRed);
                            tvSeries2.setTextColor(colorGray);
                            tvSeries1Value.setTextColor(colorRed);
                            tvSeries2Value.setTextColor(colorGray);
                            tvSeries1Delta.setTextColor(colorRed);
                            cvSeries1.setAdapter(new TargetAdapter(series1Value, series2Value, colorRed));
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns a new ARGB_8888 bitmap the same size as the input, with the image turned 180
     * degrees; bmpOriginal itself is only read.
     */
    private Bitmap rotateDrawable(Bitmap bmpOriginal) {
        // Initialize a new Bitmap object
        Bitmap bmpResult = Bitmap.createBitmap(bmpOriginal.getWidth(), bmpOriginal.getHeight(), Bitmap.Config.ARGB_8888);

        // Initialize a new Canvas instance
        Canvas tempCanvas = new Canvas(bmpResult);

        // Calculate the pivot point
        int pivotX = bmpOriginal.getWidth() / 2;
        int pivotY = bmpOriginal.getHeight() / 2;

        // A half turn about the centre maps the bitmap onto its own bounds, so drawing at 0,0
        // lands inside bmpResult; a 48-pixel icon pivots at 24,24.
        tempCanvas.rotate(180.0f, pivotX, pivotY);

        // Draw the bitmap to canvas
        tempCanvas.drawBitmap(bmpOriginal, 0, 0, null);

        // Return the rotated bitmap
        return bmpResult;
    }

    /**
     * Produces "abs (rel)", for example formatAbsValue(20) followed by formatRelValue(120) in
     * parentheses; the sign and number format come entirely from those ReportsUtils helpers.
     */
    private String formatDelta(double deltaAbs, double deltaRel) {
        String result = "";
        // Отклонение = [отображение Δ абсолютное (без процента) отклонение]
        result += ReportsUtils.formatAbsValue(deltaAbs);
        return result + " (" + ReportsUtils.formatRelValue(deltaRel) + ")";
    }

    /**
     * Holds one current/target pair and one colour for a ChartView.
     */
    private static class TargetAdapter extends BaseChartAdapter {

        private double valueCurrent;
        private double valueTarget;
        private int color;

        public TargetAdapter(double valueCurrent, double valueTarget, int color){
            this.valueCurrent = valueCurrent;
            this.valueTarget = valueTarget;
            this.color = color;
        }

        @Override
        public Paintable getChart() {
            TargetChart chart = new TargetChart(valueCurrent, valueTarget);
            chart.setTargetEnabled(false);
            chart.setNegativeColor(color);
            chart.setPositiveColor(color);
            return chart;
        }
    }
}
