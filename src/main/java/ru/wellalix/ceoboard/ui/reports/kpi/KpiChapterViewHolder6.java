/*
 * Draws a KPI chapter's sparkline section as plain lines, one unfilled line per sparkline-flagged
 * series, and prints the first and last values of one chosen series beside the chart in that
 * series' colour. bindData picks the last flagged series for the labels and then collects all
 * flagged series in section order. It passes them to LinesAdapter, whose getChart builds one
 * LineChart1 per series inside a LinesChart. The holder reuses the combined-chart layout and its
 * view ids.
 */
package ru.wellalix.ceoboard.ui.reports.kpi;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import ru.wellalix.ceoboard.R;
import ru.wellalix.ceoboard.models.entity.kpi.KpiChapter;
import ru.wellalix.ceoboard.models.entity.kpi.KpiSection;
import ru.wellalix.ceoboard.models.entity.kpi.KpiSeries;
import ru.wellalix.ceoboard.models.entity.kpi.KpiValue;
import ru.wellalix.mmchartlibrary.ChartView;
import ru.wellalix.mmchartlibrary.chart.LineChart1;
import ru.wellalix.mmchartlibrary.chart.LinesChart;
import ru.wellalix.mmchartlibrary.chart.model.BaseChartAdapter;
import ru.wellalix.mmchartlibrary.chart.model.Paintable;
import ru.wellalix.mmchartlibrary.chart.model.ValuePoint;

public class KpiChapterViewHolder6 extends KpiChapterViewHolder {
    public static final int viewRes = R.layout.item_chapter_2;

    public final View itemView;
    public final TextView tvChapterTitle;
    public final ChartView cvLineBarChart;

    public final TextView tvLeftValue;
    public final TextView tvRightValue;

    public KpiChapterViewHolder6(View itemView) {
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

        KpiSection section = data.getSectionForSparkLine();

        if (section.getSeriesList() != null && section.getSeriesList().size() > 0) {

            // Stays 0 when no series is flagged, so the section's first series then feeds the
            // labels even though no line is drawn for it.
            int i = 0;

            // index of the last series shown in the sparkline
            for (int j = 0; j < section.getSeriesList().size(); j++) {
                if (section.getSeriesList().get(j).isInSparkline()) {
                    i = j;
                }
            }

            KpiSeries kpiSeries = section.getSeriesList().get(i);
            // The chosen series needs at least one value: get(0) on an empty list throws
            // IndexOutOfBoundsException.
            List<KpiValue> lineData = kpiSeries.getValues();

            double firstLineValue = lineData.get(0).getValue();
            double lastLineValue = lineData.get(lineData.size() - 1).getValue();

            // A series that starts and ends at exactly zero is treated as having no data, and both
            // labels are formatted from NaN. Only the ends are checked, so [0, 4, 0] is caught
            // too.
            if (firstLineValue == 0 && lastLineValue == 0) {
                firstLineValue = Double.NaN;
                lastLineValue = Double.NaN;
            }

            tvLeftValue.setText(formatValue(firstLineValue));
            tvRightValue.setText(formatValue(lastLineValue));

            tvLeftValue.setTextColor(Color.parseColor(kpiSeries.getColor()));
            tvRightValue.setTextColor(Color.parseColor(kpiSeries.getColor()));

            // Flagged series keep their order in the section; unlike the combined chart, they are
            // not sorted here.
            List<KpiSeries> sparkLines = new ArrayList<>();
            for (KpiSeries serie : section.getSeriesList()) {
                if (serie.isInSparkline()) {
                    sparkLines.add(serie);
                }
            }
            cvLineBarChart.setAdapter(new LinesAdapter(sparkLines));
        }
    }

    /**
     * getChart returns null for a null or empty list. Otherwise each series becomes a line of
     * width 2, coloured from the series' colour string, added in list order.
     */
    private static class LinesAdapter extends BaseChartAdapter {

        List<KpiSeries> seriesList;

        public LinesAdapter(List<KpiSeries> seriesList) {
            this.seriesList = seriesList;
        }

        @Override
        public Paintable getChart() {
            if (seriesList == null || seriesList.size() <= 0) {
                return null;
            }

            List<LineChart1> list = new ArrayList<>();
            for (KpiSeries kpiSeries : seriesList) {
                List<ValuePoint> list1 = new ArrayList<>();
                for (KpiValue value : kpiSeries.getValues()) {
                    list1.add(new ValuePoint(value.getValue()));
                }
                LineChart1 lineChart = new LineChart1(list1);
                lineChart.setLineColor(kpiSeries.getColor());
                lineChart.setLineWidth(2);
                list.add(lineChart);
            }
            LinesChart linesChart = new LinesChart(list);
            return linesChart;
        }
    }
}
