/*
 * Shows every series of a KPI section as horizontal stacked bars, one row per point and one
 * segment per series, with rows running from the last point to the first. bindSection builds the
 * rows and selects the first series at the last point. A tapped segment passes its x (series) and
 * y (point) indices to setSelected, which fills the inherited header. Tapping the series title
 * asks the chart to move on to its next series.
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
import ru.wellalix.mmchartlibrary.bar.HorizontalStackedBar;
import ru.wellalix.mmchartlibrary.chart.model.ValueBar;

public class KpiSectionViewHolder5HorBarStack extends KpiSectionViewHolderWithHeader {
    public static final int viewResId = R.layout.item_kpi_section_5;

    private final HorizontalStackedBar chart;
    private KpiSection section;

    private List<List<ValueBar>> data = new ArrayList<>();

    public KpiSectionViewHolder5HorBarStack(View itemView) {
        super(itemView);
        chart = itemView.findViewById(R.id.chart);
        chart.setOnBarValueSelectedListener(this::onBarValueSelected);
    }

    public void onBarValueSelected(ValueBar valueBar) {
        setSelected(valueBar.getxIndex(), valueBar.getyIndex());
    }

    @Override
    protected void onSeriesTitleClick() {
        chart.nextSeries();
    }

    @Override
    public void bindSection(KpiSection kpiSection) {
        super.bindSection(kpiSection);

        section = kpiSection;

        if (kpiSection.getSeriesList() != null && kpiSection.getSeriesList().size() > 0) {
            List<KpiPoint> points = kpiSection.getPoints();
            int pointsSize = points.size();
            int seriesCount = kpiSection.getSeriesList().size();
            data = new ArrayList<>();
            // For example, two series and three points give three rows holding points 2, 1 and 0,
            // each with two ValueBars.
            for (int i = pointsSize - 1; i >= 0; i--) {
                List<ValueBar> line = new ArrayList<>();
                for (int k = 0; k < seriesCount; k++) {
                    KpiSeries series = kpiSection.getSeriesList().get(k);
                    // x index is the series and y index is the point's list position, so a tapped
                    // bar maps directly back to both.
                    ValueBar vb = new ValueBar(k, i);
                    int color = Color.parseColor(series.getColor());
                    int nonSelectedColor = Color.argb(102, Color.red(color), Color.green(color), Color.blue(color)); //альфа 40% (0.4f*255f)
                    vb.setColor(nonSelectedColor);
                    vb.setColorSelected(color);
                    // Values are taken by list position; a series with fewer values than points
                    // leaves those bars without a value.
                    if (i < series.getValues().size()) {
                        vb.setValue((float) series.getValues().get(i).getValue());
                    }
                    line.add(vb);
                }
                data.add(line);
            }
            chart.setData(data);
            // The last point is selected because it forms the first row built.
            setSelected(0, pointsSize - 1);
        }
    }

    private void setSelected(int xIndex, int yIndex) {
        // An out-of-range series index leaves the header untouched. A point index past the end of
        // a list passes a null point or a null value.
        if (xIndex < section.getSeriesList().size()) {
            KpiSeries series = null;
            KpiPoint point = null;
            KpiValue value = null;
            if (xIndex < section.getSeriesList().size()) {
                series = section.getSeriesList().get(xIndex);
            }
            if (series != null) {
                if (yIndex < section.getPoints().size()) {
                    point = section.getPoints().get(yIndex);
                }
                if (yIndex < series.getValues().size()) {
                    value = series.getValues().get(yIndex);
                }
            }
            updateHeader(series, point, value);
        }
    }
}
