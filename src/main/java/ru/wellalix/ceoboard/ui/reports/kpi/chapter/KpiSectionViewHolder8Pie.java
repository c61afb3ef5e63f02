/*
 * Draws a KPI section as a pie chart. On each bind a new pie chart view is built from the series
 * list and placed in a container from the item layout. The addPaddings flag picks which padding
 * dimension is used, and that padding applies only on tablets.
 */
package ru.wellalix.ceoboard.ui.reports.kpi.chapter;

import android.view.View;
import android.widget.FrameLayout;

import java.util.List;

import ru.wellalix.ceoboard.R;
import ru.wellalix.ceoboard.models.entity.kpi.KpiSection;
import ru.wellalix.ceoboard.models.entity.kpi.KpiSeries;
import ru.wellalix.mmchartlibrary.chart.CeoBoardPieChart;

public class KpiSectionViewHolder8Pie extends KpiSectionViewHolder {

    /**
     * Chooses between the two padding dimensions. It is fixed for the life of the holder.
     */
    private boolean addPaddings;

    public KpiSectionViewHolder8Pie(View itemView, boolean addPaddings) {
        super(itemView);

        this.addPaddings = addPaddings;
    }

    @Override
    public void bindSection(KpiSection kpiSection) {
        super.bindSection(kpiSection);

        List<KpiSeries> seriesList = kpiSection.getSeriesList();
        if(seriesList != null && seriesList.size() > 0) {
            FrameLayout pieChartContainer = (FrameLayout) itemView.findViewById(R.id.pie_chart_container);
            // The chart from an earlier bind is removed first, so rebinding a recycled holder
            // never stacks two charts.
            pieChartContainer.removeAllViews();

            // Rounded to nearest: a dimension of 7.6 px gives 8.
            int dpAsPixels = (int) (itemView.getResources().getDimension(addPaddings ? R.dimen.indicator_pie_padding : R.dimen.kpi_pie_padding) + 0.5f);
            // isTablet comes from the base class. On phones the padding is 0 whatever addPaddings
            // says.
            CeoBoardPieChart ceoBoardPieChart = new CeoBoardPieChart(itemView.getContext(), (List) seriesList, null, false,
                    isTablet()?dpAsPixels:0);
            pieChartContainer.addView(ceoBoardPieChart);
        }
    }
}
