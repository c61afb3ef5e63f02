/*
 * Draws a KPI chapter's sparkline section as one combined chart: the first sparkline-flagged
 * series as bars and the second as a line, with the first and last bar values printed beside it.
 * bindData collects and sorts the flagged series and takes bar and line data from them, with
 * fallback colours. It then fills the two value labels, pads both value lists to the same length
 * and hands them to a LineBarChartAdapter. getChart on that adapter builds the chart objects when
 * the chart view asks for them. A section with a null or empty series list leaves the chart and
 * labels untouched.
 */
package ru.wellalix.ceoboard.ui.reports.kpi;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ru.wellalix.ceoboard.R;
import ru.wellalix.ceoboard.models.entity.kpi.KpiChapter;
import ru.wellalix.ceoboard.models.entity.kpi.KpiSection;
import ru.wellalix.ceoboard.models.entity.kpi.KpiSeries;
import ru.wellalix.ceoboard.models.entity.kpi.KpiValue;
import ru.wellalix.mmchartlibrary.ChartView;
import ru.wellalix.mmchartlibrary.chart.BarChart;
import ru.wellalix.mmchartlibrary.chart.LineBarChart;
import ru.wellalix.mmchartlibrary.chart.LineChart1;
import ru.wellalix.mmchartlibrary.chart.model.BaseChartAdapter;
import ru.wellalix.mmchartlibrary.chart.model.Paintable;
import ru.wellalix.mmchartlibrary.chart.model.ValuePoint;

public class KpiChapterViewHolder2 extends KpiChapterViewHolder {
    /**
     * Layout that the chapters adapter inflates before it creates this holder for the combined
     * chart type.
     */
    public static final int viewRes = R.layout.item_chapter_2;

    public final View itemView;
    public final TextView tvChapterTitle;

    public final ChartView cvLineBarChart;

    public final TextView tvLeftValue;
    public final TextView tvRightValue;

    public KpiChapterViewHolder2(View itemView) {
        super(itemView);
        this.itemView = itemView;
        tvChapterTitle = itemView.findViewById(R.id.tvChapterTitle);
        cvLineBarChart = itemView.findViewById(R.id.cvLineBarChart);
        tvLeftValue = itemView.findViewById(R.id.tvLeftValue);
        tvRightValue = itemView.findViewById(R.id.tvRightValue);
    }

    @Override
    public void bindData(KpiChapter data) {
        super.bindData(data);

        // The adapter sends only chapters with a non-null sparkline section to this holder, so the
        // section is used without a null check.
        KpiSection section = data.getSectionForSparkLine();

        double leftValue = Double.NaN;
        double rightValue = Double.NaN;

        if (section.getSeriesList() != null && section.getSeriesList().size() > 0) {

            List<KpiSeries> sparkLines = new ArrayList<>();
            for (KpiSeries serie : section.getSeriesList()) {
                if (serie.isInSparkline()) {
                    sparkLines.add(serie);
                }
            }
            // Sorting uses KpiSeries' natural order, so which flagged series becomes the bars and
            // which the line depends on its compareTo, not on the section's order.
            Collections.sort(sparkLines);

            // Fallback colours stay in effect when fewer than two series are flagged; with one
            // flagged series the line keeps this colour and empty data.
            String colorBar = "#FF9900";
            String colorLine = "#FFF26A";
            List<KpiValue> lineData = new ArrayList<>();
            List<KpiValue> barData = new ArrayList<>();
            if (sparkLines.size() > 0) {
                barData = sparkLines.get(0).getValues();
                colorBar = sparkLines.get(0).getColor();
            }
            if (sparkLines.size() > 1) {
                lineData = sparkLines.get(1).getValues();
                colorLine = sparkLines.get(1).getColor();
            }
            if (barData != null && barData.size() > 0) {

                // The left label shows the first bar value as it is, NaN included; only the right
                // label skips trailing gaps. Example: [5, 7, NaN, NaN] gives left 5 and right 7,
                // and an all-NaN list stops the walk at index 0 so the right label shows "-".
                double firstLineValue = barData.get(0).getValue();
                double lastLineValue = barData.get(barData.size() - 1).getValue();

                // walk back to the last value that is not NaN
                int i = barData.size() - 1;
                while (Double.isNaN(lastLineValue) && i > 0) {
                    i--;
                    lastLineValue = barData.get(i).getValue();
                }

                leftValue = firstLineValue;
                rightValue = lastLineValue;

                tvLeftValue.setText(formatValue(leftValue));
                tvRightValue.setText(Double.isNaN(rightValue) ? "-" : formatValue(rightValue));

                // Both labels take the first flagged series' colour; Color.parseColor throws
                // IllegalArgumentException if that string is not a colour it can parse.
                tvLeftValue.setTextColor(Color.parseColor(sparkLines.get(0).getColor()));
                tvRightValue.setTextColor(Color.parseColor(sparkLines.get(0).getColor()));

            }

            if (null != barData) {
                // pad both lists with empty values to the same length
                barData = new ArrayList<>(barData);
                lineData = new ArrayList<>(lineData);
                while (barData.size() < Math.max(barData.size(), lineData.size())) {
                    barData.add(new KpiValue());
                }
                while (lineData.size() < Math.max(barData.size(), lineData.size())) {
                    lineData.add(new KpiValue());
                }
                cvLineBarChart.setAdapter(new LineBarChartAdapter(barData, lineData, colorBar, colorLine));
            }

        }
    }

    /**
     * Holds the padded lists and colour strings from bindData. getChart turns every KpiValue into
     * a ValuePoint, gives each bar point the bar colour and the line a single colour at width 2,
     * and wraps both in a LineBarChart.
     */
    private class LineBarChartAdapter extends BaseChartAdapter {

        List<KpiValue> barValues;
        List<KpiValue> lineValues;
        private final String barColor;
        private final String lineColor;

        public LineBarChartAdapter(List<KpiValue> barValues, List<KpiValue> lineValues, String barColor, String lineColor) {
            this.barValues = barValues;
            this.lineValues = lineValues;
            this.barColor = barColor;
            this.lineColor = lineColor;
        }

        @Override
        public Paintable getChart() {
            List<ValuePoint> list1 = new ArrayList<>();
            for (KpiValue value : barValues) {
                list1.add(new ValuePoint(value.getValue(), Color.parseColor(barColor)));
            }
            BarChart barChart = new BarChart(list1);

            List<ValuePoint> list2 = new ArrayList<>();
            for (KpiValue value : lineValues) {
                list2.add(new ValuePoint(value.getValue()));
            }
            LineChart1 lineChart = new LineChart1(list2);
            lineChart.setLineColor(Color.parseColor(lineColor));
            lineChart.setLineWidth(2);

            LineBarChart chart = new LineBarChart(barChart, lineChart);
            return chart;
        }
    }
}
