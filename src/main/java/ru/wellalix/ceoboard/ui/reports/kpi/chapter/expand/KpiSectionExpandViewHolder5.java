/*
 * Shows every series of a KPI section as horizontal stacked bars, one row per point with one bar
 * per series, beside a column of point titles. bindSection rebuilds the bar rows and the title
 * column each time and resets the header to the first series. Touching a bar reports it through
 * onBarValueSelected, which moves the header to another series. The section is stored in a field
 * that setSelected reads, so bindSection must run before any selection.
 */
package ru.wellalix.ceoboard.ui.reports.kpi.chapter.expand;

import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import me.grantland.widget.AutofitTextView;

import ru.wellalix.ceoboard.R;
import ru.wellalix.ceoboard.models.entity.kpi.KpiPoint;
import ru.wellalix.ceoboard.models.entity.kpi.KpiSection;
import ru.wellalix.ceoboard.models.entity.kpi.KpiSeries;
import ru.wellalix.ceoboard.models.entity.kpi.KpiValue;
import ru.wellalix.chart.BarLineChartView;
import ru.wellalix.mmchartlibrary.bar.HorizontalStackedBar;
import ru.wellalix.mmchartlibrary.chart.model.ValueBar;

public class KpiSectionExpandViewHolder5 extends KpiSectionExpandViewHolderWithHeader {
    public static final int viewResId = R.layout.item_kpi_section_expand_5;
    private KpiSection section;

    private final HorizontalStackedBar chart;
    private List<List<ValueBar>> data = new ArrayList<>();
    private final LinearLayout llPointNames;

    public KpiSectionExpandViewHolder5(View itemView) {
        super(itemView);

        chart = (HorizontalStackedBar) itemView.findViewById(R.id.chart);
        llPointNames = (LinearLayout) itemView.findViewById(R.id.llPointNames);
        chart.setOnBarValueSelectedListener(this::onBarValueSelected);
        chart.setCursorType(BarLineChartView.CursorType.TOP);
        // Forwards the chart's flag to the parent's requestDisallowInterceptTouchEvent so a
        // scrolling parent does not steal the drag. A missing or non-ViewGroup parent is ignored.
        chart.setExternalTouchHandler(move -> {
            ViewParent viewParent = itemView.getParent();
            if (viewParent == null || !(viewParent instanceof ViewGroup))
                return;
            ViewGroup vg = (ViewGroup) viewParent;
            vg.requestDisallowInterceptTouchEvent(move);
        });
    }

    @Override
    protected void onNextSeries() {
        chart.nextSeries();
    }

    /**
     * setSelected only reads its second argument, which receives the bar's x index here.
     */
    private void onBarValueSelected(ValueBar valueBar) {
        setSelected(valueBar.getyIndex(), valueBar.getxIndex());
    }

    @Override
    public void bindSection(KpiSection kpiSection) {
        super.bindSection(kpiSection);
        section = kpiSection;
        if (kpiSection.getSeriesList() == null || kpiSection.getSeriesList().size() <= 0) {
            return;
        }
        final List<KpiPoint> points = kpiSection.getPoints();
        final int pointsSize = points.size();
        final int seriesCount = kpiSection.getSeriesList().size();

        data = new ArrayList<>();
        // Rows run from the last point to the first. With three points and two series, the rows
        // are for points 2, 1, 0, each holding ValueBar(0, i) and ValueBar(1, i).
        for (int i = pointsSize - 1; i >= 0; i--) {
            List<ValueBar> line = new ArrayList<>();
            for (int k = 0; k < seriesCount; k++) {
                KpiSeries series = kpiSection.getSeriesList().get(k);
                ValueBar vb = new ValueBar(k, i);
                vb.setTitle(points.get(i).getTitle());
                int color = Color.parseColor(series.getColor());
                // Unselected bars get the series colour at alpha 0x66, and selected bars get it
                // fully opaque.
                int nonSelectedColor = Color.argb(0x66, Color.red(color), Color.green(color), Color.blue(color));
                vb.setColor(nonSelectedColor);
                vb.setColorSelected(color);

                // Values are taken by list position i, not by the point's index field. A series
                // with fewer values leaves later bars at their default.
                if(i < series.getValues().size())
                    vb.setValue((float) series.getValues().get(i).getValue());

                line.add(vb);
            }
            data.add(line);
        }

        chart.setData(data);
        // Puts the first series in the header right after the data is set.
        setSelected(0, 0);

        // Old titles are removed first so rebinding does not stack them.
        llPointNames.removeAllViews();
        float h = llPointNames.getHeight()/pointsSize;
        // Titles follow the same last-to-first order as the bar rows so each lines up with its
        // row. Zero height with weight 1 splits the column height equally among them.
        for (int i = pointsSize - 1; i >= 0; i--) {
            KpiPoint point = points.get(i);
            AutofitTextView tvPointName = new AutofitTextView(llPointNames.getContext());
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
            lp.weight = 1;
            tvPointName.setLayoutParams(lp);
            tvPointName.setText(point.getTitle());
            tvPointName.setAllCaps(true);
            tvPointName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            tvPointName.setTextColor(tvPointName.getContext().getResources().getColor(R.color.legend_text_gray));
            tvPointName.setGravity(Gravity.CENTER_VERTICAL);
            llPointNames.addView(tvPointName);
        }
    }

    private void setSelected(int xIndex, int yIndex) {
        // A series index outside the list leaves the header as it was.
        if(yIndex < section.getSeriesList().size()) {
            KpiSeries series = null;
            if (yIndex < section.getSeriesList().size()) {
                series = section.getSeriesList().get(yIndex);
            }
            updateHeader(series);
        }
    }
}
