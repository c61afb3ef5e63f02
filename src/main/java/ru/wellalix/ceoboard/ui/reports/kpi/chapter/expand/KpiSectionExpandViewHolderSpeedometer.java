/*
 * Draws a speedometer as a half pie chart from exactly four series, using the first value of each.
 * The four values, the chart, the pointer image and the min/max labels are handed to
 * ReportsUtils.setSpeedometerData, which fills them in. If validation fails, the chart is left
 * unconfigured and only the base binding applies.
 */
package ru.wellalix.ceoboard.ui.reports.kpi.chapter.expand;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.PieChart;

import java.util.ArrayList;
import java.util.List;

import ru.wellalix.ceoboard.R;
import ru.wellalix.ceoboard.models.entity.kpi.KpiSection;
import ru.wellalix.ceoboard.models.entity.kpi.KpiSeries;
import ru.wellalix.ceoboard.models.entity.kpi.KpiValue;
import ru.wellalix.ceoboard.ui.reports.ReportsUtils;

public class KpiSectionExpandViewHolderSpeedometer extends KpiSectionExpandViewHolder {

    public static final int viewResId = R.layout.item_kpi_section_expand_11_speedometer;

    private final PieChart pieChart;
    private final TextView tvMinValue;
    private final TextView tvMaxValue;
    private final ImageView ivPointer;

    public KpiSectionExpandViewHolderSpeedometer(View itemView) {
        super(itemView);
        pieChart = itemView.findViewById(R.id.half_pie_chart);
        tvMinValue = itemView.findViewById(R.id.speedometer_min_value);
        tvMaxValue = itemView.findViewById(R.id.speedometer_max_value);
        ivPointer = itemView.findViewById(R.id.speedometer_pointer);
    }

    @Override
    public void bindSection(KpiSection kpiSection) {
        super.bindSection(kpiSection);

        // The ArrayList copy constructor throws NullPointerException when getSeriesList() returns
        // null, so the section must carry a series list.
        List<KpiSeries> seriesList = new ArrayList<>(kpiSection.getSeriesList());

        if (checkKpiSectionValues(seriesList)) {
            pieChart.setHoleRadius(70f);
            pieChart.setTransparentCircleRadius(75f);
            // A 180-degree sweep that starts at 180 degrees fills only the upper half of the
            // circle, which gives the gauge shape.
            pieChart.setMaxAngle(180f); // HALF CHART
            pieChart.setRotationAngle(180f); // ROTATE TO MAKE "HALF CIRCLE"
            pieChart.setRotationEnabled(false);
            pieChart.setTouchEnabled(false);
            pieChart.setCenterTextColor(Color.BLACK);
            pieChart.setCenterTextSizePixels(pieChart.getContext().getResources().getDimension(R.dimen.text_size_medium));

            // String.valueOf on a double prints raw text such as "100.0". This happens before
            // setSpeedometerData, which also receives tvMaxValue.
            tvMaxValue.setText(String.valueOf(seriesList.get(3).getValues().get(0).getValue()));

            ReportsUtils.setSpeedometerData(
                    (float) seriesList.get(0).getValues().get(0).getValue(),
                    (float) seriesList.get(1).getValues().get(0).getValue(),
                    (float) seriesList.get(2).getValues().get(0).getValue(),
                    (float) seriesList.get(3).getValues().get(0).getValue(),
                    pieChart, ivPointer, tvMinValue, tvMaxValue);

            pieChart.getLegend().setEnabled(false);
            pieChart.getDescription().setEnabled(false);
        }
    }

    /**
     * Returns true only when there are exactly four series and each one has a non-null, non-empty
     * value list whose first value is not NaN. This guards every get(0) in bindSection.
     */
    private boolean checkKpiSectionValues(List<KpiSeries> seriesList) {
        if (seriesList.size() == 4) {
            for (KpiSeries kpiSeries : seriesList) {
                if (kpiSeries.getValues() == null
                        || kpiSeries.getValues().isEmpty()
                        || Double.isNaN(kpiSeries.getValues().get(0).getValue())) return false;
            }
            return true;
        } else return false;
    }
}
