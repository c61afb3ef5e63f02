/*
 * Shows a KPI section as a half-circle gauge drawn on an MPAndroidChart PieChart. When
 * ReportsUtils accepts the series list, the chart is set up as a fixed, non-touchable semicircle.
 * The first values of series 0 through 3 then go to ReportsUtils.setSpeedometerData together with
 * the pointer image and the min and max labels. If the check fails, the views keep whatever state
 * they had.
 */
package ru.wellalix.ceoboard.ui.reports.kpi.chapter;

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

public class KpiSectionViewHolderSpeedometer extends KpiSectionViewHolder {

    public static final int viewResId = R.layout.item_kpi_section_11_speedometer;

    /**
     * MPAndroidChart reads these as percentages of the chart radius, so the transparent ring is
     * the band between 70% and 75%.
     */
    public static final float SPEEDOMETER_HOLE_RADIUS = 70f;
    public static final float SPEEDOMETER_TRANSPARENT_CIRCLE_RADIUS = 75f;

    private final PieChart pieChart;
    private final TextView tvMinValue;
    private final TextView tvMaxValue;
    private final ImageView ivPointer;

    public KpiSectionViewHolderSpeedometer(View itemView)
    {
        super(itemView);
        pieChart = (PieChart) itemView.findViewById(R.id.half_pie_chart);
        tvMinValue = (TextView) itemView.findViewById(R.id.speedometer_min_value);
        tvMaxValue = (TextView) itemView.findViewById(R.id.speedometer_max_value);
        ivPointer = (ImageView) itemView.findViewById(R.id.speedometer_pointer);
    }

    @Override
    public void bindSection(KpiSection kpiSection) {
        super.bindSection(kpiSection);

        // The list is copied before the check. A null series list makes the ArrayList constructor
        // throw NullPointerException.
        List<KpiSeries> seriesList = new ArrayList<>(kpiSection.getSeriesList());
        if (ReportsUtils.checkKpiSectionValuesForSpeedometer(seriesList)) {

            pieChart.setHoleRadius(SPEEDOMETER_HOLE_RADIUS);
            pieChart.setTransparentCircleRadius(SPEEDOMETER_TRANSPARENT_CIRCLE_RADIUS);
            // A maximum angle of 180 draws only half the circle, and a rotation of 180 starts it
            // at the left edge, so the arc spans the top.
            pieChart.setMaxAngle(180f);
            pieChart.setRotationAngle(180f);
            pieChart.setRotationEnabled(false);
            pieChart.setTouchEnabled(false);
            pieChart.setCenterTextColor(Color.BLACK);
            pieChart.setCenterTextSizePixels(pieChart.getContext().getResources().getDimension(R.dimen.text_size_medium));

            // The raw double is shown through String.valueOf, so 1500 appears as "1500.0".
            // tvMaxValue is also passed to setSpeedometerData below.
            tvMaxValue.setText(String.valueOf(seriesList.get(3).getValues().get(0).getValue()));

            // The first value of series 0, 1, 2 and 3 is read. A missing series or an empty value
            // list makes get throw IndexOutOfBoundsException, so this relies on the check above.
            ReportsUtils.setSpeedometerData((float) seriesList.get(0).getValues().get(0).getValue(),
                    (float) seriesList.get(1).getValues().get(0).getValue(),
                    (float) seriesList.get(2).getValues().get(0).getValue(),
                    (float)seriesList.get(3).getValues().get(0).getValue(),
                    pieChart, ivPointer, tvMinValue, tvMaxValue);
            // The legend and description are turned off only after the data has been set.
            pieChart.getLegend().setEnabled(false);
            pieChart.getDescription().setEnabled(false);
        }
    }
}
