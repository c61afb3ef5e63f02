/*
 * Shows the first KPI series as a horizontal bar chart with one row per point, and keeps the
 * header in step with it. bindSection stores the section and draws nothing when there is no
 * series. Otherwise it builds the rows, hands them to the chart and calls handleSelected before
 * and after. The selected point index starts at zero, and handleSelected reads the stored section,
 * so bindSection must run first.
 */
package ru.wellalix.ceoboard.ui.reports.kpi.chapter.expand;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import java.util.ArrayList;
import java.util.List;

import ru.wellalix.ceoboard.R;
import ru.wellalix.ceoboard.models.entity.kpi.KpiPoint;
import ru.wellalix.ceoboard.models.entity.kpi.KpiSection;
import ru.wellalix.ceoboard.models.entity.kpi.KpiSeries;
import ru.wellalix.ceoboard.models.entity.kpi.KpiValue;
import ru.wellalix.chart.BarLineChartView;
import ru.wellalix.mmchartlibrary.bar.HorizontalStackedBar;
import ru.wellalix.mmchartlibrary.chart.model.ValueBar;

public class KpiSectionExpandViewHolder4 extends KpiSectionExpandViewHolderWithHeader {
    public static final int viewResId = R.layout.item_kpi_section_expand_4;
    private KpiSection section;

    private final HorizontalStackedBar chart;
    private List<List<ValueBar>> data = new ArrayList<>();
    private int selectedPoint;

    public KpiSectionExpandViewHolder4(View itemView) {
        super(itemView);

        chart = (HorizontalStackedBar) itemView.findViewById(R.id.chart);
        chart.setCursorType(BarLineChartView.CursorType.TOP);
        // Passes the chart's flag straight to the parent's requestDisallowInterceptTouchEvent, so
        // while it is true a scrolling parent stops taking the gesture. A parent that is missing
        // or not a ViewGroup is skipped.
        chart.setExternalTouchHandler(move -> {
            ViewParent viewParent = itemView.getParent();
            if (viewParent == null || !(viewParent instanceof ViewGroup))
                return;
            ViewGroup vg = (ViewGroup) viewParent;
            vg.requestDisallowInterceptTouchEvent(move);
        });
    }

    /**
     * Left empty because only the first series is drawn, so there is no other series to step to.
     */
    @Override
    protected void onNextSeries() {

    }

    @Override
    public void bindSection(KpiSection kpiSection) {
        super.bindSection(kpiSection);
        section = kpiSection;
        // With no series the chart keeps its earlier data, and only the section field changes.
        if (kpiSection.getSeriesList() == null || kpiSection.getSeriesList().size() <= 0) {
            return;
        }

        handleSelected();
        final List<KpiPoint> points = kpiSection.getPoints();
        final int pointsSize = points.size();
        final KpiSeries series = kpiSection.getSeriesList().get(0);

        data = new ArrayList<>();
        // Rows go from the last point to the first. With three points the list holds points 2, 1,
        // 0, each row having one bar for series 0.
        for (int k = pointsSize - 1; k >= 0; k--) {
            List<ValueBar> line = new ArrayList<>();
            ValueBar vb = new ValueBar(0, k);
            vb.setTitle(points.get(k).getTitle());
            int color = Color.parseColor(series.getColor());
            // Unselected bars use the series colour at alpha 0x66 (about 40%), so #FF8800 becomes
            // 0x66FF8800. Selected bars use it fully opaque. A colour string that cannot be parsed
            // makes parseColor throw.
            int nonSelectedColor = Color.argb(0x66, Color.red(color), Color.green(color), Color.blue(color));
            vb.setColor(nonSelectedColor);
            vb.setColorSelected(color);

            if (series.getValues().size() > 0) {
                KpiValue value = null;
                // Values are matched by their index field against the point's index, not by list
                // position. A point with no match keeps the bar's default value.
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

        chart.setSelectType(HorizontalStackedBar.SelectType.VALUE);
        chart.setData(data);
        handleSelected();
    }

    private void setSelected(int selectedPos) {
        this.selectedPoint = selectedPos;
        bindSection(section);
    }

    private void handleSelected() {
        if (selectedPoint >= section.getPoints().size()) {
            return;
        }
        KpiPoint point = section.getPoints().get(selectedPoint);
        KpiSeries series = section.getSeriesList().get(0);
        if (selectedPoint < series.getValues().size()) {
            KpiValue value = series.getValues().get(selectedPoint);
        }

        updateHeader(series);
    }
}
