/*
 * Binds a KPI section that compares its first two series. It shows both titles and the first value
 * of each. For series 1 it shows a delta against series 2, absolute and relative, with a trend
 * arrow. Colours come from the section's result, or from the comparison when there is none. Each
 * series gets a target chart through TargetAdapter. Tapping the data container fades the chart
 * panel and swaps the numeric panel in or out.
 */
package ru.wellalix.ceoboard.ui.reports.kpi.chapter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.CardView;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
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

public class KpiSectionViewHolder10Compare extends KpiSectionViewHolder {

    /**
     * Layout inflated for this holder; it must hold every id looked up in the constructor.
     */
    public static final int viewResId = R.layout.item_kpi_section_10;
    private DecimalFormat dfDelta = new DecimalFormat("###,###,###");
    private final CardView cvKpiSection;
    private final TextView tvSectionName;
    private final TextView tvSeries1;
    private final TextView tvSeries2;
    private final FrameLayout flDataContainer;
    private final LinearLayout llCharts;
    private final ChartView cvSeries1;
    private final ChartView cvSeries2;
    private final LinearLayout llData;
    private final TextView tvSeries1Value;
    private final TextView tvSeries2Value;
    private final TextView tvSeries1Delta;
    private final TextView tvSeries2Delta;

    /**
     * Tracks which panel toggleChartVisibility treats as showing; each toggle flips it.
     */
    private boolean chartVisible;

    public KpiSectionViewHolder10Compare(View itemView) {
        super(itemView);
        DecimalFormatSymbols dfs = new DecimalFormatSymbols();
        dfs.setGroupingSeparator(' ');
        dfDelta.setDecimalFormatSymbols(dfs);
        chartVisible = true;
        this.cvKpiSection = itemView.findViewById(R.id.cvKpiSection);
        this.tvSectionName = itemView.findViewById(R.id.tvSectionName);
        this.tvSeries1 = itemView.findViewById(R.id.tvSeries1);
        this.tvSeries2 = itemView.findViewById(R.id.tvSeries2);
        this.flDataContainer = itemView.findViewById(R.id.flDataContainer);
        this.llCharts = itemView.findViewById(R.id.llCharts);
        this.cvSeries1 = itemView.findViewById(R.id.cvSeries1);
        this.cvSeries2 = itemView.findViewById(R.id.cvSeries2);
        this.llData = itemView.findViewById(R.id.llData);
        this.tvSeries1Value = itemView.findViewById(R.id.tvSeries1Value);
        this.tvSeries2Value = itemView.findViewById(R.id.tvSeries2Value);
        this.tvSeries1Delta = itemView.findViewById(R.id.tvSeries1Delta);
        this.tvSeries2Delta = itemView.findViewById(R.id.tvSeries2Delta);

    }

    @Override
    public void bindSection(KpiSection kpiSection) {
        // The base class sets the section title, with its unit, and the period.
        super.bindSection(kpiSection);

        // At least two series are needed, and any beyond the second are ignored. With fewer, the
        // series titles are cleared and the data container is hidden.
        tvSeries1.setText(null);
        // Reset first because recycled holders keep the previous section's text and visibility.
        tvSeries2.setText(null);
        flDataContainer.setVisibility(View.GONE);
        if (kpiSection.getSeriesList() != null && kpiSection.getSeriesList().size() > 1) {
            KpiSeries series1 = kpiSection.getSeriesList().get(0);
            KpiSeries series2 = kpiSection.getSeriesList().get(1);

            tvSeries1.setText(series1.getTitle());
            tvSeries2.setText(series2.getTitle());

            // Only index 0 of each series is compared. If either list is empty, the titles stay
            // but the data container remains hidden.
            if (series1.getValues().size() > 0 && series2.getValues().size() > 0) {
                double series1Value = series1.getValues().get(0).getValue();
                double series2Value = series2.getValues().get(0).getValue();
                flDataContainer.setVisibility(View.VISIBLE);

                // A NaN prints as "-". Any test against NaN is false, so the comparison below then
                // takes the else branch.
                tvSeries1Value.setText(Double.isNaN(series1Value) ? "-" : ReportsUtils.formatAbsValue(series1Value));
                tvSeries2Value.setText(Double.isNaN(series2Value) ? "-" : ReportsUtils.formatAbsValue(series2Value));

                // Only series 1 carries a delta; series 2 is the baseline.
                tvSeries1Delta.setVisibility(View.VISIBLE);
                tvSeries2Delta.setVisibility(View.GONE);


                // Series 1 at or above series 2 gets the up arrow by default.
                if (series1Value >= series2Value) {
                    tvSeries1Delta.setCompoundDrawablesWithIntrinsicBounds(R.drawable.trend_up_svg, 0, 0, 0);
                    // A "bad" result keeps the arrow pointing up but draws it from the down
                    // drawable turned 180 degrees. If decodeResource returns null, the up drawable
                    // is tinted with a fixed colour instead.
                    if (kpiSection.getResult() != null && kpiSection.getResult().equals("bad")) {
                        Bitmap bmpOriginal = BitmapFactory.decodeResource(tvSeries1Delta.getResources(), R.drawable.trend_down_svg);
                        if (bmpOriginal != null) {
                            Drawable d = new BitmapDrawable(rotateDrawable(bmpOriginal));
                            tvSeries1Delta.setCompoundDrawablesWithIntrinsicBounds(d, null, null, null);
                        }else{
                            // mutate() keeps the tint off other users of the same drawable
                            // resource.
                            Drawable mWrappedDrawable = DrawableCompat.wrap(tvSeries1Delta.getResources().getDrawable(R.drawable.trend_up_svg).mutate());
                            DrawableCompat.setTint(mWrappedDrawable, Color.parseColor("#ff4132"));
                            DrawableCompat.setTintMode(mWrappedDrawable, PorterDuff.Mode.SRC_IN);
                            tvSeries1Delta.setCompoundDrawablesWithIntrinsicBounds(mWrappedDrawable, null, null, null);
                        }
                    }
                    // Series 2's chart draws series 2 against series 1 in gray.
                    cvSeries2.setAdapter(new TargetAdapter(series2Value, series1Value, colorGray));
                    double deltaAbs = series1Value - series2Value;
                    // For a positive series2Value this is the ratio: 120 against 100 gives deltaAbs
                    // 20 and deltaRel 120. Dividing by the absolute value keeps a negative baseline
                    // from flipping the sign. A series2Value of 0 yields Infinity or NaN.
                    double deltaRel = ((series1Value - series2Value) / Math.abs(series2Value) + 1) * 100;
                    tvSeries1Delta.setText(formatDelta(deltaAbs, deltaRel));

                }
                else {
                        // Series 1 below series 2 gets the down arrow. A "good" result swaps in
                        // the up drawable turned 180 degrees, or a tinted down drawable if
                        // decoding fails.
                        tvSeries1Delta.setCompoundDrawablesWithIntrinsicBounds(R.drawable.trend_down_svg, 0, 0, 0);
                        if(kpiSection.getResult()!=null&&kpiSection.getResult().equals("good")) {
                            Bitmap bmpOriginal = BitmapFactory.decodeResource(tvSeries1Delta.getResources(), R.drawable.trend_up_svg);
                            if (bmpOriginal != null) {
                                Drawable d = new BitmapDrawable(rotateDrawable(bmpOriginal));

                                tvSeries1Delta.setCompoundDrawablesWithIntrinsicBounds(d, null, null, null);
                            } else {
                                Drawable mWrappedDrawable = DrawableCompat.wrap(tvSeries1Delta.getResources().getDrawable(R.drawable.trend_down_svg).mutate());
                                DrawableCompat.setTint(mWrappedDrawable, Color.parseColor("#36bd8b"));
                                DrawableCompat.setTintMode(mWrappedDrawable, PorterDuff.Mode.SRC_IN);
                                tvSeries1Delta.setCompoundDrawablesWithIntrinsicBounds(mWrappedDrawable, null, null, null);
                            }
                        }
                        {
                            // Both negative, -50 against -30: deltaAbs = 30 - 50 = -20, and
                            // deltaRel = (-20 / 30 + 1) * 100 ≈ 33.3.
                            if(series1Value<0&&series2Value<0){
                                double deltaAbs = Math.abs(series2Value)-Math.abs(series1Value);
                                double deltaRel = ((series1Value - series2Value) / Math.abs(series2Value) + 1) * 100;
                                tvSeries1Delta.setText(formatDelta(deltaAbs, deltaRel));
                            }
                            else{
                                // Example 80 against 100: deltaAbs -20 and deltaRel (-20 / 100 +
                                // 1) * 100 = 80.
                                double deltaAbs = series1Value - series2Value;
                                double deltaRel = ((series1Value - series2Value) / Math.abs(series2Value) + 1) * 100;
                                tvSeries1Delta.setText(formatDelta(deltaAbs, deltaRel));
                            }

                        }
                        // both negative: shift both values so that series1 becomes zero
                        if(series1Value<0&&series2Value<0){
                            // This runs after the delta text, so the text keeps the original
                            // values. The shifted values, -50 and -30 becoming 0 and 20, feed only
                            // the charts and the colour test below, and the shift keeps their
                            // order.
                            double series1ValueConst = series1Value;
                            series1Value=series1Value + Math.abs(series1ValueConst);
                            series2Value=series2Value + Math.abs(series1ValueConst);

                        }
                    // In this branch series 2's chart takes series 2 as both current and target,
                    // unlike the call above.
                    cvSeries2.setAdapter(new TargetAdapter(series2Value, series2Value, colorGray));
                }
                // With no result, colour follows the comparison. "good" and "bad" force green or
                // red. Any other result paints everything red.
                if(kpiSection.getResult()==null) {
                    // Compares the values after any shift, which keeps the order found above.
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
                else if(kpiSection.getResult().equals("good")){
                    tvSeries1.setTextColor(colorGreen);
                    tvSeries2.setTextColor(colorGray);
                    tvSeries1Value.setTextColor(colorGreen);
                    tvSeries2Value.setTextColor(colorGray);
                    tvSeries1Delta.setTextColor(colorGreen);
                        cvSeries1.setAdapter(new TargetAdapter(series1Value, series2Value, colorGreen));
                }
                else if(kpiSection.getResult().equals("bad")){
                    tvSeries1.setTextColor(colorRed);
                    tvSeries2.setTextColor(colorGray);
                    tvSeries1Value.setTextColor(colorRed);
                    tvSeries2Value.setTextColor(colorGray);
                    tvSeries1Delta.setTextColor(colorRed);
                    cvSeries1.setAdapter(new TargetAdapter(series1Value, series2Value, colorRed));
                }
                else {
                    tvSeries1.setTextColor(colorRed);
                    tvSeries2.setTextColor(colorRed);
                    tvSeries1Value.setTextColor(colorRed);
                    tvSeries2Value.setTextColor(colorRed);
                    tvSeries1Delta.setTextColor(colorRed);
                    cvSeries1.setAdapter(new TargetAdapter(series1Value, series2Value, colorRed));
                }
            }
        }

        // Forcing false before the toggle means every bind ends with the chart fading in, llData
        // GONE and chartVisible true.
        chartVisible = false;
        toggleChartVisibility();
        // Set again on each bind, which replaces the recycled holder's previous listener.
        flDataContainer.setOnClickListener(v -> {
            toggleChartVisibility();
        });


    }



    /**
     * Draws the bitmap turned 180 degrees about its centre onto a new ARGB_8888 bitmap of the same
     * size. The pivot is truncated to int, so a width of 25 gives a pivot of 12.
     */
    private android.graphics.Bitmap rotateDrawable(Bitmap bmpOriginal) {
        Bitmap bmpResult = android.graphics.Bitmap.createBitmap(bmpOriginal.getWidth(), bmpOriginal.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
        Canvas tempCanvas = new android.graphics.Canvas(bmpResult);
        int pivotX = bmpOriginal.getWidth()/2;
        int pivotY = bmpOriginal.getHeight()/2;
        tempCanvas.rotate(180f, pivotX, pivotY);
        tempCanvas.drawBitmap(bmpOriginal, 0, 0, null);
        return bmpResult;

    }

    private void toggleChartVisibility() {
        // New animations on each call. fillAfter keeps the final alpha after the 300 ms, because
        // startAnimation does not change visibility: llCharts stays in the layout and only fades.
        Animation animationHide = new AlphaAnimation(1f, 0f);
        animationHide.setFillAfter(true);
        animationHide.setDuration(300);
        Animation animationShow = new AlphaAnimation(0f, 1f);
        animationShow.setFillAfter(true);
        animationShow.setDuration(300);

        if (chartVisible) {
            llCharts.startAnimation(animationHide);
            llData.setVisibility(View.VISIBLE);
        } else {
            llCharts.startAnimation(animationShow);
            llData.setVisibility(View.GONE);
        }
        chartVisible = !chartVisible;
    }



    /**
     * Joins the absolute text and the relative text in brackets: 20 and 120 become
     * formatAbsValue(20) + " (" + formatRelValue(120) + ")".
     */
    private String formatDelta(double deltaAbs,double deltaRel) {
        String result = ReportsUtils.formatAbsValue(deltaAbs);
        result += " (" + ReportsUtils.formatRelValue(deltaRel) + ")";
        return result;
    }

    /**
     * getChart builds a new TargetChart on each call, with the target marker off and one colour
     * for positive and negative values, so the bar colour never depends on sign.
     */
    private static class TargetAdapter extends BaseChartAdapter{

        private double valueCurrent;
        private double valueTarget;
        private int color;

        public TargetAdapter(double valueCurrent, double valueTarget, int color) {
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
