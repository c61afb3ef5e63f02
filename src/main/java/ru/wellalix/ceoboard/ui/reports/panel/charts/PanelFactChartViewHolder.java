/*
 * Charts a deal's facts as one bar series of fact values overlaid with aim, plan and critical
 * lines, all indexed by fact date. The bar list is non-empty whenever it is returned, so the base
 * class selects the first bar by default. The title and y text then show the fact entry's title
 * and color.
 */
package ru.wellalix.ceoboard.ui.reports.panel.charts;

import android.content.Context;
import android.graphics.Color;
import android.view.ViewGroup;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import ru.wellalix.ceoboard.MyApp;
import ru.wellalix.ceoboard.R;
import ru.wellalix.ceoboard.models.entity.panel.PanelDeal;
import ru.wellalix.ceoboard.models.entity.panel.PanelFact;
import ru.wellalix.chart.BarDataSet;
import ru.wellalix.chart.BarEntry;
import ru.wellalix.chart.BarValue;
import ru.wellalix.chart.LineDataSet;
import ru.wellalix.chart.LineValue;

public class PanelFactChartViewHolder extends DefaultPanelChartViewHolder<PanelDeal> {

    public PanelFactChartViewHolder(Context context, ViewGroup container) {
        super(context, container);
    }

    @Override
    protected List<BarDataSet> generateBarData(PanelDeal deal) {
        // Each fact becomes a BarValue holding a single BarEntry, so the base listener's use of
        // entry 0 always reaches this fact.
        List<BarValue> barValues = new ArrayList<>();
        for (PanelFact fact : deal.getFacts()) {
            BarEntry entry = new BarEntry(fact.getFact());
            entry.setTitle(MyApp.getApp().getString(R.string.panel_deal_details_fact_data_title));
            // All bars share the deal's fact color; parseColor throws IllegalArgumentException for
            // a string it cannot parse.
            entry.setColor(Color.parseColor(deal.getColorFact()));
            List<BarEntry> entries = new ArrayList<>();
            entries.add(entry);
            barValues.add(new BarValue(entries));
        }

        List<BarDataSet> barDataSets = new ArrayList<>();
        // There is exactly one bar data set even when there are no facts; in that case
        // generateXVals is empty too and selectDefaultValues returns before using it.
        barDataSets.add(new BarDataSet(barValues));
        return barDataSets;
    }

    @Override
    protected List<LineDataSet> generateLineData(PanelDeal deal) {
        List<LineDataSet> lineDataSets = new ArrayList<>();

        List<LineValue> aims = new ArrayList<>();
        List<LineValue> plans = new ArrayList<>();
        List<LineValue> crits = new ArrayList<>();
        // Each line gets one value per fact, matching the bar count and the label count index for
        // index.
        for (PanelFact fact : deal.getFacts()) {
            aims.add(new LineValue(fact.getAim()));
            plans.add(new LineValue(fact.getPlan()));
            crits.add(new LineValue(fact.getCrit()));
        }
        // Aim is added first, then plan and crit, the same order the aim-only chart uses.
        LineDataSet aimDataSet = new LineDataSet(aims);
        aimDataSet.setColor(Color.parseColor(deal.getColorAim()));
        aimDataSet.setTitle(MyApp.getApp().getString(R.string.panel_deal_details_aim_line_title));
        lineDataSets.add(aimDataSet);

        LineDataSet planDataSet = new LineDataSet(plans);
        planDataSet.setColor(Color.parseColor(deal.getColorPlan()));
        planDataSet.setTitle(MyApp.getApp().getString(R.string.panel_deal_details_plan_line_title));
        lineDataSets.add(planDataSet);

        LineDataSet critDataSet = new LineDataSet(crits);
        critDataSet.setColor(Color.parseColor(deal.getColorCrit()));
        critDataSet.setTitle(MyApp.getApp().getString(R.string.panel_deal_details_critical_line_title));
        lineDataSets.add(critDataSet);

        return lineDataSets;
    }

    @Override
    protected List<String> generateXVals(PanelDeal data) {
        List<String> xVals = new ArrayList<>();
        // Labels show the day, the abbreviated month name and a four-digit year in the device's
        // default locale.
        SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy", Locale.getDefault());
        for (PanelFact fact : data.getFacts()) {
            // The fact date is read as seconds and converted to milliseconds with long arithmetic,
            // e.g. 2 becomes 2000.
            String pointText = sdf.format(new Date(fact.getDate() * 1000L));
            xVals.add(pointText);
        }
        return xVals;
    }
}
