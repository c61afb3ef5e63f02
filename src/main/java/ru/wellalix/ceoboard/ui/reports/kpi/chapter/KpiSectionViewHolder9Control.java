/*
 * Compares two KPI series by their first values. Series 1 is the baseline shown in gray, and
 * series 0 is colored by outcome. Each bind clears every text and the arrow, then computes the
 * absolute and percentage difference. The section's result string ("good", "bad", another value,
 * or null) picks the colors, the arrow drawable, the arrow rotation, and which value
 * ProgressAdapter treats as current or as target. ProgressAdapter stores those choices and builds
 * a ProgressChart when cvChart asks for one.
 */
package ru.wellalix.ceoboard.ui.reports.kpi.chapter;

import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import ru.wellalix.ceoboard.R;
import ru.wellalix.ceoboard.models.entity.kpi.KpiSection;
import ru.wellalix.ceoboard.models.entity.kpi.KpiSeries;
import ru.wellalix.ceoboard.models.entity.kpi.KpiValue;
import ru.wellalix.ceoboard.ui.reports.ReportsUtils;
import ru.wellalix.mmchartlibrary.ChartView;
import ru.wellalix.mmchartlibrary.chart.ProgressChart;
import ru.wellalix.mmchartlibrary.chart.model.BaseChartAdapter;
import ru.wellalix.mmchartlibrary.chart.model.Paintable;

public class KpiSectionViewHolder9Control extends KpiSectionViewHolder {

    public static final int viewResId = R.layout.item_kpi_section_9;

    private final CardView cvKpiSection;
    private final TextView tvSectionName;
    private final TextView tvDelta;
    private final ImageView ivArrow;
    private final ChartView cvChart;
    private final TextView tvSeries1;
    private final TextView tvSeries2;
    private final TextView tvSeries1Value;
    private final TextView tvSeries2Value;

    public KpiSectionViewHolder9Control(View itemView)
    {
        super(itemView);
        cvKpiSection = (CardView) itemView.findViewById(R.id.cvKpiSection);
        tvSectionName = (TextView) itemView.findViewById(R.id.tvSectionName);
        tvDelta = (TextView) itemView.findViewById(R.id.tvDelta);
        ivArrow = (ImageView) itemView.findViewById(R.id.ivArrow);
        cvChart = (ChartView) itemView.findViewById(R.id.cvChart);
        tvSeries1 = (TextView) itemView.findViewById(R.id.tvSeries1);
        tvSeries2 = (TextView) itemView.findViewById(R.id.tvSeries2);
        tvSeries1Value = (TextView) itemView.findViewById(R.id.tvSeries1Value);
        tvSeries2Value = (TextView) itemView.findViewById(R.id.tvSeries2Value);
    }

    @Override
    public void bindSection(KpiSection kpiSection)
    {
        super.bindSection(kpiSection);

        // Needs at least two series, each with at least one value, or get(0) throws. With fewer,
        // the texts and arrow are cleared and the chart is hidden.
        tvSeries1.setText(null);
        tvSeries2.setText(null);
        tvSeries1Value.setText(null);
        tvSeries2Value.setText(null);
        tvDelta.setText(null);
        ivArrow.setImageDrawable(null);
        cvChart.setVisibility(View.GONE);
        // More than one series is needed because indexes 0 and 1 are both read.
        if (kpiSection.getSeriesList() != null && kpiSection.getSeriesList().size() > 1) {
            cvChart.setVisibility(View.VISIBLE);
            // Index 1 is the baseline (tvSeries1, always gray) and index 0 is the compared series
            // (tvSeries2, colored below).
            KpiSeries defaultSeries = kpiSection.getSeriesList().get(1);
            KpiSeries nonDefaultSeries = kpiSection.getSeriesList().get(0);

            tvSeries1.setText(defaultSeries.getTitle());
            tvSeries2.setText(nonDefaultSeries.getTitle());

            // Only the first value of each series is used. Any later values are ignored.
            double defaultValue = defaultSeries.getValues().get(0).getValue();
            double nonDefaultValue = nonDefaultSeries.getValues().get(0).getValue();

            tvSeries1Value.setText(ReportsUtils.formatAbsValue(defaultValue));
            tvSeries2Value.setText(ReportsUtils.formatAbsValue(nonDefaultValue));

            tvSeries1.setTextColor(colorGray);
            tvSeries1Value.setTextColor(colorGray);

            // Worked example: baseline 200 and compared 150 give deltaAbs = -50. The percentage is
            // |-50 / 200| * 100 = 25, then negated to -25 because 150 < 200. A baseline of 0 makes
            // the ratio infinite, or NaN when both values are 0, instead of throwing.
            double deltaAbs = nonDefaultValue - defaultValue;
            double deltaRel = Math.abs(deltaAbs / defaultValue) * 100;
            if (nonDefaultValue < defaultValue) deltaRel = -deltaRel;

            // The rotation is reset because a recycled holder may still have its arrow turned 180
            // degrees from an earlier bind.
            ivArrow.setRotation(0);
            if(kpiSection.getResult() != null) {
                // For "good", green always applies, and the up-trend arrow is flipped when the
                // compared value fell below the baseline.
                if (kpiSection.getResult().equals("good")) {
                    tvDelta.setTextColor(colorGreen);
                    tvSeries2.setTextColor(colorGreen);
                    tvSeries2Value.setTextColor(colorGreen);
                    ivArrow.setImageResource(R.drawable.trend_up_svg);
                    if (deltaAbs < 0) {
                        ivArrow.setRotation(180);
                    }
                } else if (kpiSection.getResult().equals("bad")) {
                    tvDelta.setTextColor(colorRed);
                    tvSeries2.setTextColor(colorRed);
                    tvSeries2Value.setTextColor(colorRed);
                    ivArrow.setImageResource(R.drawable.trend_down_svg);
                    if (deltaAbs > 0) {
                        ivArrow.setRotation(180);
                    }
                } else {
                    // Any other result string shows gray texts and no arrow.
                    tvDelta.setTextColor(colorGray);
                    tvSeries2.setTextColor(colorGray);
                    tvSeries2Value.setTextColor(colorGray);
                    ivArrow.setImageDrawable(null);
                }
            } else {
                // With no result, direction alone decides. A rise is green with the up arrow, and
                // zero or a fall is red with the down arrow. For example, 150 against 200 shows
                // red.
                if (deltaAbs > 0) {
                    tvDelta.setTextColor(colorGreen);
                    tvSeries2.setTextColor(colorGreen);
                    tvSeries2Value.setTextColor(colorGreen);
                    ivArrow.setImageResource(R.drawable.trend_up_svg);
                } else {
                    tvDelta.setTextColor(colorRed);
                    tvSeries2.setTextColor(colorRed);
                    tvSeries2Value.setTextColor(colorRed);
                    ivArrow.setImageResource(R.drawable.trend_down_svg);
                }
            }

            // The absolute part is passed as a magnitude and the sign is carried only by deltaRel.
            // The example above gives formatDelta(50, -25).
            tvDelta.setText(formatDelta(Math.abs(deltaAbs), deltaRel));

            // The chart colors follow the same result rules as the texts. The ProgressAdapter
            // argument order decides which value is drawn as current and which as target.
            if(kpiSection.getResult() != null) {
                if (kpiSection.getResult().equals("good")) {
                    ProgressAdapter adapter;
                    if (deltaAbs < 0) {
                        adapter = new ProgressAdapter(nonDefaultValue, defaultValue);
                    } else {
                        adapter = new ProgressAdapter(nonDefaultValue, defaultValue);
                    }
                    adapter.setBackgroundColor(colorGray);
                    adapter.setPositiveColor(colorGreen);
                    adapter.setNegativeColor(colorGreen);
                    cvChart.setAdapter(adapter);
                } else if (kpiSection.getResult().equals("bad")) {
                    ProgressAdapter adapter;
                    if (deltaAbs > 0) {
                        // In the "bad" case, a rise over the baseline swaps the arguments so the
                        // baseline becomes the current value.
                        adapter = new ProgressAdapter(defaultValue, nonDefaultValue);
                    } else {
                        adapter = new ProgressAdapter(nonDefaultValue, defaultValue);
                    }
                    adapter.setBackgroundColor(colorGray);
                    adapter.setPositiveColor(colorRed);
                    adapter.setNegativeColor(colorRed);
                    cvChart.setAdapter(adapter);
                } else {
                    ProgressAdapter adapter;
                    if (deltaAbs < 0) {
                        adapter = new ProgressAdapter(nonDefaultValue, defaultValue);
                    } else {
                        // For an unrecognised result, a compared value at or above the baseline is
                        // passed as the target.
                        adapter = new ProgressAdapter(defaultValue, nonDefaultValue);
                    }
                    adapter.setBackgroundColor(colorGray);
                    adapter.setPositiveColor(colorGreen);
                    adapter.setNegativeColor(colorGreen);
                    cvChart.setAdapter(adapter);
                }
            } else {
                // With no result, the compared value is always current and the baseline always
                // target. Only the color changes, with green for a rise and red for zero or a
                // fall.
                if (deltaAbs > 0) {
                    ProgressAdapter adapter = new ProgressAdapter(nonDefaultValue, defaultValue);
                    adapter.setBackgroundColor(colorGray);
                    adapter.setPositiveColor(colorGreen);
                    adapter.setNegativeColor(colorGreen);
                    cvChart.setAdapter(adapter);
                } else {
                    ProgressAdapter adapter = new ProgressAdapter(nonDefaultValue, defaultValue);
                    adapter.setBackgroundColor(colorGray);
                    adapter.setPositiveColor(colorRed);
                    adapter.setNegativeColor(colorRed);
                    cvChart.setAdapter(adapter);
                }
            }
        }
    }

    private void procValues(double valueDef, double valueNonDef){
        double deltaAbs = valueNonDef - valueDef;
        double deltaRel = Math.abs(deltaAbs / valueDef) * 100;
        if (valueNonDef < valueDef) {
            deltaRel = -deltaRel;
        }
    }

    /**
     * Builds text of the form "<abs> (<rel>)", formatting each part with ReportsUtils.
     */
    private String formatDelta(double deltaAbs, double deltaRel) {
        String result = "";
        result = ReportsUtils.formatAbsValue(deltaAbs);
        result += " (" + ReportsUtils.formatRelValue(deltaRel)+")";
        return result;
    }

    /**
     * Holds the values and colors until cvChart asks for a Paintable. Setters called after
     * setAdapter do not affect a chart that is already built.
     */
    private static class ProgressAdapter extends BaseChartAdapter {

        private double valueCurrent;
        private double valueTarget;

        private int backgroundColor;
        private int negativeColor;
        private int positiveColor;

        public ProgressAdapter(double valueCurrent, double valueTarget) {
            super();
            this.valueCurrent = valueCurrent;
            this.valueTarget = valueTarget;
        }

        public void setBackgroundColor(int backgroundColor) {
            this.backgroundColor = backgroundColor;
        }

        public void setNegativeColor(int negativeColor) {
            this.negativeColor = negativeColor;
        }

        public void setPositiveColor(int positiveColor){
            this.positiveColor = positiveColor;
        }

        @Override
        public Paintable getChart() {
            ProgressChart chart = new ProgressChart(valueCurrent, valueTarget);
            chart.setBackgroundColor(backgroundColor);
            chart.setNegativeColor(negativeColor);
            chart.setPositiveColor(positiveColor);
            return chart;
        }
    }
}
