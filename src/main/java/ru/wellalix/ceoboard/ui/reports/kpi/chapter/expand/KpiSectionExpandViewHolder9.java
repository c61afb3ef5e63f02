/*
 * Binds a two-series comparison section. The series at index 1 is the baseline and the series at
 * index 0 is the compared value, and only the first value of each is used. The code computes the
 * absolute and percentage difference between the two values and colors the delta texts, the
 * compared series and a trend arrow. It then installs a ProgressChart through the nested
 * ProgressAdapter. The color choice comes from the section's result string ("good", "bad" or
 * anything else) or, when that string is null, from the sign of the difference. colorGray,
 * colorGreen, colorRed and isTablet come from the base holder.
 */
package ru.wellalix.ceoboard.ui.reports.kpi.chapter.expand;

import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.DecimalFormat;

import ru.wellalix.ceoboard.R;
import ru.wellalix.ceoboard.models.entity.kpi.KpiSection;
import ru.wellalix.ceoboard.models.entity.kpi.KpiSeries;
import ru.wellalix.ceoboard.models.entity.kpi.KpiValue;
import ru.wellalix.ceoboard.ui.reports.ReportsUtils;
import ru.wellalix.mmchartlibrary.ChartView;
import ru.wellalix.mmchartlibrary.chart.ProgressChart;
import ru.wellalix.mmchartlibrary.chart.model.BaseChartAdapter;
import ru.wellalix.mmchartlibrary.chart.model.Paintable;

public class KpiSectionExpandViewHolder9  extends KpiSectionExpandViewHolder {
    public static final int viewResId = R.layout.item_kpi_section_expand_9;

    private final CardView cvKpiSection;
    private final TextView tvSectionName;
    private final TextView tvDelta;
    private final TextView tvDelta2;
    private final ImageView ivArrow;
    private final ChartView cvChart;
    private final TextView tvSeries1;
    private final TextView tvSeries2;
    private final TextView tvSeries1Value;
    private final TextView tvSeries2Value;

    private DecimalFormat dfDelta = new DecimalFormat("###.#");

    public KpiSectionExpandViewHolder9(View itemView) {
        super(itemView);

        cvKpiSection = itemView.findViewById(R.id.cvKpiSection);
        tvSectionName = itemView.findViewById(R.id.tvSectionName);
        tvDelta = itemView.findViewById(R.id.tvDelta);
        tvDelta2 = itemView.findViewById(R.id.tvDelta2);
        ivArrow = itemView.findViewById(R.id.ivArrow);
        cvChart = itemView.findViewById(R.id.cvChart);
        tvSeries1 = itemView.findViewById(R.id.tvSeries1);
        tvSeries2 = itemView.findViewById(R.id.tvSeries2);
        tvSeries1Value = itemView.findViewById(R.id.tvSeries1Value);
        tvSeries2Value = itemView.findViewById(R.id.tvSeries2Value);
    }

    @Override
    public void bindSection(KpiSection kpiSection) {
        super.bindSection(kpiSection);

        // A section with fewer than two series, or none at all, gets only the base binding. Past
        // this check, each of the first two series must hold at least one value, because get(0) is
        // read without a check.
        if (kpiSection.getSeriesList() != null && kpiSection.getSeriesList().size() > 1) {

            // Index 1 is shown first and in gray as the reference value. Index 0 is the value
            // whose change gets colored.
            KpiSeries defaultSeries = kpiSection.getSeriesList().get(1);
            KpiSeries nonDefaultSeries = kpiSection.getSeriesList().get(0);

            tvSeries1.setText(defaultSeries.getTitle());
            tvSeries2.setText(nonDefaultSeries.getTitle());

            double value1 = defaultSeries.getValues().get(0).getValue();
            double value2 = nonDefaultSeries.getValues().get(0).getValue();

            tvSeries1Value.setText(ReportsUtils.formatAbsValue(value1));
            tvSeries2Value.setText(ReportsUtils.formatAbsValue(value2));

            tvSeries1.setTextColor(colorGray);
            tvSeries1Value.setTextColor(colorGray);

            // Example: value1 = 200 and value2 = 150 give delta = -50 and |-50 / 200| * 100 = 25,
            // which the next check turns into -25. When value1 is 0, double division yields
            // Infinity or NaN, and that value is passed on unchanged.
            double delta = value2 - value1;
            double deltaPercent = Math.abs(delta / value1) * 100.0;

            // Only the percentage carries the sign, because both text fields are later given
            // Math.abs(delta).
            if (value2 < value1) {
                deltaPercent = -deltaPercent;
            }

            if (kpiSection.getResult() != null) {
                if (kpiSection.getResult().equals("good")) {
                    tvDelta.setTextColor(colorGreen);
                    tvDelta2.setTextColor(colorGreen);
                    tvSeries2.setTextColor(colorGreen);
                    tvSeries2Value.setTextColor(colorGreen);
                    // The up arrow is rotated to point down when a "good" result comes with a
                    // fall. The arrow's direction then follows the data while its green color
                    // follows the verdict.
                    ivArrow.setImageResource(isTablet() ? R.drawable.trend_up_svg_big : R.drawable.trend_up_svg);
                    if (delta < 0) {
                        ivArrow.setRotation(180.0f);
                    }
                } else if (kpiSection.getResult().equals("bad")) {
                    tvDelta.setTextColor(colorRed);
                    tvDelta2.setTextColor(colorRed);
                    tvSeries2.setTextColor(colorRed);
                    tvSeries2Value.setTextColor(colorRed);
                    ivArrow.setImageResource(isTablet() ? R.drawable.trend_down_svg_big : R.drawable.trend_down_svg);
                    // This mirrors the "good" case: the down arrow is turned upward when a "bad"
                    // result comes with a rise.
                    if (delta > 0) {
                        ivArrow.setRotation(180.0f);
                    }
                } else { // neutral
                    tvDelta.setTextColor(colorGray);
                    tvDelta2.setTextColor(colorGray);
                    tvSeries2.setTextColor(colorGray);
                    tvSeries2Value.setTextColor(colorGray);
                    // Any other result string clears the arrow and grays the delta, while the
                    // chart below still uses green.
                    ivArrow.setImageDrawable(null);
                }
            } else {
                // With no result, the sign decides the colors, and a zero delta falls into the
                // red, down-arrow branch.
                if (delta > 0) {
                    tvDelta.setTextColor(colorGreen);
                    tvDelta2.setTextColor(colorGreen);
                    tvSeries2.setTextColor(colorGreen);
                    tvSeries2Value.setTextColor(colorGreen);
                    ivArrow.setImageResource(isTablet() ? R.drawable.trend_up_svg_big : R.drawable.trend_up_svg);
                } else {
                    tvDelta.setTextColor(colorRed);
                    tvDelta2.setTextColor(colorRed);
                    tvSeries2.setTextColor(colorRed);
                    tvSeries2Value.setTextColor(colorRed);
                    ivArrow.setImageResource(isTablet() ? R.drawable.trend_down_svg_big : R.drawable.trend_down_svg);
                }
            }

            // With the example above, tvDelta shows formatAbsValue(50) and tvDelta2 shows "(" +
            // formatRelValue(-25) + ")".
            tvDelta.setText(formatDelta1(Math.abs(delta), deltaPercent));
            tvDelta2.setText(formatDelta2(Math.abs(delta), deltaPercent));

            // ProgressAdapter takes (current, target). With "good" and with a null result, value2
            // is always current. With "bad" or any other result, the smaller of the two values is
            // current. Positive and negative colors are set to the same color, so the bar color
            // depends only on which branch runs.
            if (kpiSection.getResult() != null) {
                if (kpiSection.getResult().equals("good")) {
                    ProgressAdapter adapter;
                    if (delta < 0) {
                        adapter = new ProgressAdapter(value2, value1);
                    } else {
                        adapter = new ProgressAdapter(value2, value1);
                    }
                    adapter.setBackgroundColor(colorGray);
                    adapter.setPositiveColor(colorGreen);
                    adapter.setNegativeColor(colorGreen);
                    cvChart.setAdapter(adapter);
                } else if (kpiSection.getResult().equals("bad")) {
                    ProgressAdapter adapter;
                    if (delta > 0) {
                        adapter = new ProgressAdapter(value1, value2);
                    } else {
                        adapter = new ProgressAdapter(value2, value1);
                    }
                    adapter.setBackgroundColor(colorGray);
                    adapter.setPositiveColor(colorRed);
                    adapter.setNegativeColor(colorRed);
                    cvChart.setAdapter(adapter);
                } else { // neutral
                    ProgressAdapter adapter;
                    if (delta < 0) {
                        adapter = new ProgressAdapter(value2, value1);
                    } else {
                        adapter = new ProgressAdapter(value1, value2);
                    }
                    adapter.setBackgroundColor(colorGray);
                    adapter.setPositiveColor(colorGreen);
                    adapter.setNegativeColor(colorGreen);
                    cvChart.setAdapter(adapter);
                }
            } else {
                if (delta > 0) {
                    ProgressAdapter adapter = new ProgressAdapter(value2, value1);
                    adapter.setBackgroundColor(colorGray);
                    adapter.setPositiveColor(colorGreen);
                    adapter.setNegativeColor(colorGreen);
                    cvChart.setAdapter(adapter);
                } else {
                    ProgressAdapter adapter = new ProgressAdapter(value2, value1);
                    adapter.setBackgroundColor(colorGray);
                    adapter.setPositiveColor(colorRed);
                    adapter.setNegativeColor(colorRed);
                    cvChart.setAdapter(adapter);
                }
            }
        }
    }

    /**
     * Returns only the formatted magnitude; deltaPercent is accepted but not read.
     */
    private String formatDelta1(double delta, double deltaPercent) {
        String result = "";

        result += ReportsUtils.formatAbsValue(delta);
        return result;
    }

    /**
     * Wraps the signed relative value in parentheses, for example "(" + formatRelValue(-25) + ")".
     */
    private String formatDelta2(double delta, double deltaPercent) {
        String result = "";

        result += "(";
        result += ReportsUtils.formatRelValue(deltaPercent);
        result += ")";

        return result;
    }

    /**
     * Holds the values and colors and builds a fresh ProgressChart each time getChart is called.
     * The setters must run before the adapter is handed to the ChartView, and any color left unset
     * stays 0.
     */
    private static class ProgressAdapter extends BaseChartAdapter {
        private double valueCurrent;
        private double valueTarget;
        private int backgroundColor;
        private int negativeColor;
        private int positiveColor;

        public ProgressAdapter(double valueCurrent, double valueTarget) {
            this.valueCurrent = valueCurrent;
            this.valueTarget = valueTarget;
        }

        public void setBackgroundColor(int backgroundColor) {
            this.backgroundColor = backgroundColor;
        }

        public void setNegativeColor(int negativeColor) {
            this.negativeColor = negativeColor;
        }

        public void setPositiveColor(int positiveColor) {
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
