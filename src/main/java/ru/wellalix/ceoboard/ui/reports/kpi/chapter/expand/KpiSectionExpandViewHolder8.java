/*
 * Draws all series of a KPI section as one pie chart inside a container, with no header. Each bind
 * clears the container and adds a fresh pie chart built from the series list, an inset in pixels
 * and fixed flags.
 */
package ru.wellalix.ceoboard.ui.reports.kpi.chapter.expand;

import android.view.View;
import android.widget.FrameLayout;

import java.util.List;

import ru.wellalix.ceoboard.R;
import ru.wellalix.ceoboard.models.entity.kpi.KpiSection;
import ru.wellalix.ceoboard.models.entity.kpi.KpiSeries;
import ru.wellalix.mmchartlibrary.chart.CeoBoardPieChart;

public class KpiSectionExpandViewHolder8 extends KpiSectionExpandViewHolder {

    public KpiSectionExpandViewHolder8(View itemView) {
        super(itemView);
    }

    @Override
    public void bindSection(KpiSection kpiSection) {
        super.bindSection(kpiSection);
        List<KpiSeries> seriesList = kpiSection.getSeriesList();
        if (seriesList == null || seriesList.size() <= 0) {
            return;
        }

        FrameLayout pieChartContainer = (FrameLayout) itemView.findViewById(R.id.pie_chart_container);
        // Clearing first keeps rebinding from stacking pie charts.
        pieChartContainer.removeAllViews();

        final float dimension = itemView.getResources().getDimension(R.dimen.kpi_pie_expand_padding);
        // Adding 0.5 before the int cast rounds to the nearest pixel, so 10.6 becomes 11.
        int dpAsPixels = (int) (dimension + 0.5f);

        CeoBoardPieChart ceoBoardPieChart = new CeoBoardPieChart(itemView.getContext(), (List) seriesList, null, true, dpAsPixels);
        pieChartContainer.addView(ceoBoardPieChart);
    }
}
