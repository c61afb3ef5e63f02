/*
 * Shows the first series of a KPI section as horizontal bars, one row per point, with the last
 * point as the first row. It keeps the header and a total line in step with the tapped row.
 * bindSection builds the rows, matching values to points by their index fields. It gives each bar
 * a faded color and a full color for the unselected and selected states, and calls handleSelected
 * both before and after handing data to the chart. A tap sets selectedPoint from the bar's y
 * index.
 */
package ru.wellalix.ceoboard.ui.reports.kpi.chapter;

import android.graphics.Color;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import ru.wellalix.ceoboard.R;
import ru.wellalix.ceoboard.models.entity.kpi.KpiPoint;
import ru.wellalix.ceoboard.models.entity.kpi.KpiSection;
import ru.wellalix.ceoboard.models.entity.kpi.KpiSeries;
import ru.wellalix.ceoboard.models.entity.kpi.KpiValue;
import ru.wellalix.ceoboard.ui.reports.ReportsUtils;
import ru.wellalix.mmchartlibrary.bar.HorizontalStackedBar;
import ru.wellalix.mmchartlibrary.chart.model.ValueBar;

public class KpiSectionViewHolder4HorBar extends KpiSectionViewHolderWithHeader {
    public static final int viewResId = R.layout.item_kpi_section_4;
    private final HorizontalStackedBar chart;

    private List<List<ValueBar>> data = new ArrayList<>();
    private KpiSection section;
    /**
     * Position in the points list shown in the header; it is also the y index of the bar for that
     * point.
     */
    private int selectedPoint;

    public KpiSectionViewHolder4HorBar(View itemView) {
        super(itemView);
        chart = itemView.findViewById(R.id.chart);
        chart.setOnBarValueSelectedListener(this::onValueSelected);
    }

    private void onValueSelected(ValueBar valueBar) {
        // The y index was set to the point's list position when the bar was built, so it maps
        // straight back despite the reversed row order.
        selectedPoint = valueBar.getyIndex();
        handleSelected();
    }

    @Override
    public void bindSection(KpiSection kpiSection) {
        super.bindSection(kpiSection);

        section = kpiSection;

        if (kpiSection.getSeriesList() != null && kpiSection.getSeriesList().size() > 0) {
            // selectedPoint is kept on bind unless it lies outside the points list, because
            // handleSelected indexes that list without a bounds check.
            if (selectedPoint >= kpiSection.getPoints().size()) {
                selectedPoint = 0;
            }
            handleSelected();
            List<KpiPoint> points = kpiSection.getPoints();
            int pointsSize = points.size();
            KpiSeries series = kpiSection.getSeriesList().get(0);
            data = new ArrayList<>();
            // Rows are added from the last point to the first. With three points, the row list
            // holds points 2, 1 and 0.
            for (int k = pointsSize - 1; k >= 0; k--) {
                List<ValueBar> line = new ArrayList<>();
                // x index 0 stands for the single series shown; y index k is the point's position
                // in the points list.
                ValueBar vb = new ValueBar(0, k);
                int color = Color.parseColor(series.getColor());
                int nonSelectedColor = Color.argb(102, Color.red(color), Color.green(color), Color.blue(color)); //альфа 40% (0.4f*255f)
                vb.setColor(nonSelectedColor);
                vb.setColorSelected(color);
                if (series.getValues().size() > 0) {
                    KpiValue value = null;
                    // A value is matched to a point by comparing getIndex values, not by list
                    // position. A point with no matching value still gets a bar, just without a
                    // value set.
                    for (KpiValue value1 : series.getValues()) {
                        if (value1.getIndex() == points.get(k).getIndex()) {
                            value = value1;
                            break;
                        }
                    }
                    if (value != null) {
                        vb.setValue((float) value.getValue());
                    }
                }
                line.add(vb);
                data.add(line);
            }

            // VALUE selection makes each bar report itself through onValueSelected.
            chart.setSelectType(HorizontalStackedBar.SelectType.VALUE);

            chart.setData(data);
            handleSelected();
        }
    }

    private void handleSelected() {
        if (section.getSeriesList().size() > 0) {
            KpiSeries series = section.getSeriesList().get(0);
            KpiPoint point = section.getPoints().get(selectedPoint);
            KpiValue value = null;
            if (series.getValues().size() > 0) {
                // The header value is read by list position at selectedPoint whenever the first
                // series has any values.
                value = series.getValues().get(selectedPoint);
            }
            updateHeader(series, point, value);
            // A total of exactly 0 hides the total row. Otherwise the total is formatted by
            // ReportsUtils and titled with the upper-cased description, or with the string
            // resource when there is no description.
            if (section.getTotal() != 0) {
                llTotal.setVisibility(View.VISIBLE);
                tvTotal.setText(ReportsUtils.formatPointValue(section.getTotal()));
                if (section.getTotalDescription() != null) {
                    tvTotalTitle.setText(section.getTotalDescription().toUpperCase());
                } else {
                    tvTotalTitle.setText(tvTotalTitle.getContext().getString(R.string.kpi_section_all_title));
                }
            } else {
                llTotal.setVisibility(View.GONE);
            }
        }
    }
}
