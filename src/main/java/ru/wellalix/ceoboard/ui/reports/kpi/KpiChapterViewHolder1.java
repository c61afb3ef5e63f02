/*
 * Row that draws a chapter as a bar chart of one series, with its first and last values as labels.
 * bindData keeps the series flagged for the spark line, sorts them and uses the first one's values
 * and color. BarChartAdapter then turns each value into a bar of that color when the chart asks
 * for it.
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
import ru.wellalix.mmchartlibrary.chart.model.BaseChartAdapter;
import ru.wellalix.mmchartlibrary.chart.model.Paintable;
import ru.wellalix.mmchartlibrary.chart.model.ValuePoint;

public class KpiChapterViewHolder1 extends KpiChapterViewHolder {
    public static final int viewRes = R.layout.item_chapter_2;

    /**
     * These fields hide the base class fields of the same names. Both sets are looked up by the
     * same ids in the same item view.
     */
    public final View itemView;

    public final TextView tvChapterTitle;

    public final ChartView cvLineBarChart;

    public final TextView tvLeftValue;

    public final TextView tvRightValue;

    public KpiChapterViewHolder1(View itemView) {
        super(itemView);
        this.itemView = itemView;
        this.tvChapterTitle = (TextView) itemView.findViewById(R.id.tvChapterTitle);
        this.cvLineBarChart = (ChartView) itemView.findViewById(R.id.cvLineBarChart);
        this.tvLeftValue = (TextView) itemView.findViewById(R.id.tvLeftValue);
        this.tvRightValue = (TextView) itemView.findViewById(R.id.tvRightValue);
    }

    @Override
    public void bindData(KpiChapter chapter) {
        super.bindData(chapter);

        KpiSection section = chapter.getSectionForSparkLine();
        // Expects the chapter to have a spark line section. When that section has no series,
        // nothing is bound to the chart or labels.
        if (section.getSeriesList() != null && !section.getSeriesList().isEmpty()) {
            List<KpiSeries> indicatorList = new ArrayList<>();
            for (KpiSeries indicator : section.getSeriesList()) {
                if (indicator.isInSparkline()) {
                    indicatorList.add(indicator);
                }
            }

            // Sorting uses KpiSeries' natural order, so the series drawn is the first in that
            // order, not the first in the original list.
            Collections.sort(indicatorList);

            // The bar_color resource is used only when no series is selected. Otherwise the
            // selected series' color string replaces it.
            int barColor = itemView.getContext().getResources().getColor(R.color.bar_color);
            List<KpiValue> indicatorValues = new ArrayList<>();

            if (!indicatorList.isEmpty()) {
                indicatorValues = indicatorList.get(0).getValues();
                barColor = Color.parseColor(indicatorList.get(0).getColor());
            }

            if (indicatorValues != null && !indicatorValues.isEmpty()) {
                double valueLeft = indicatorValues.get(0).getValue();
                double valueRight = indicatorValues.get(indicatorValues.size() - 1).getValue();

                // step back from the end past missing values
                int i = indicatorValues.size() - 2;
                // Trailing values may be missing as NaN, so the loop walks back toward the start
                // until a number appears. For example, with values 5, 7, NaN, NaN, i starts at 2
                // (NaN) and then index 1 gives 7 for the right label. If every value back to index
                // 1 is NaN, the right label shows "-".
                while (Double.isNaN(valueRight) && i > 0){
                    valueRight = indicatorValues.get(i).getValue();
                    i--;
                }

                tvLeftValue.setText(formatValue(valueLeft));
                tvRightValue.setText(Double.isNaN(valueRight) ? "-" : formatValue(valueRight));

                tvLeftValue.setTextColor(Color.parseColor(indicatorList.get(0).getColor()));
                tvRightValue.setTextColor(Color.parseColor(indicatorList.get(0).getColor()));
            }
            // An adapter is set even for an empty value list, replacing the one from the row's
            // previous binding.
            if (indicatorValues != null)
                cvLineBarChart.setAdapter(new BarChartAdapter(indicatorValues, barColor));
        }
    }

    /**
     * Keeps the value list and color, and on every getChart call builds a fresh BarChart with one
     * ValuePoint per value, NaN values included.
     */
    private static class BarChartAdapter extends BaseChartAdapter {

        List<KpiValue> barValues;
        private final int barColor;

        public BarChartAdapter(List<KpiValue> list, int barColor) {
            barValues = list;
            this.barColor = barColor;
        }

        @Override
        public Paintable getChart() {
            List<ValuePoint> barPointsList = new ArrayList<>();
            for (KpiValue kpiValue : barValues) {
                barPointsList.add(new ValuePoint(kpiValue.getValue(), barColor));
            }

            BarChart barChart = new BarChart(barPointsList);

            return barChart;
        }
    }
}
