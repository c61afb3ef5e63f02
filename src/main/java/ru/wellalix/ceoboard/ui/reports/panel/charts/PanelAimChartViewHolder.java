/*
 * Charts a deal's results as three lines, aim, plan and critical, over date labels, with no bars.
 * As a result, the base class selects the aim line by default whenever there are results.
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
import ru.wellalix.ceoboard.models.entity.panel.PanelResult;
import ru.wellalix.chart.BarDataSet;
import ru.wellalix.chart.LineDataSet;
import ru.wellalix.chart.LineValue;

public class PanelAimChartViewHolder extends DefaultPanelChartViewHolder<PanelDeal> {
    public PanelAimChartViewHolder(Context context, ViewGroup container) {
        super(context, container);
    }

    @Override
    protected List<String> generateXVals(PanelDeal data) {
        List<String> xVals = new ArrayList<>();
        // Labels show the day, the abbreviated month name and a four-digit year in the device's
        // default locale.
        SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy", Locale.getDefault());
        for (PanelResult result : data.getResults()) {
            // getDate is read as seconds; multiplying by 1000L gives milliseconds in long
            // arithmetic, e.g. 1 becomes 1000.
            String pointText = sdf.format(new Date(result.getDate() * 1000L));
            xVals.add(pointText);
        }
        return xVals;
    }

    @Override
    protected List<BarDataSet> generateBarData(PanelDeal data) {
        // Returning null makes bindData attach no bars, so the default selection falls through to
        // the first line.
        return null;
    }

    @Override
    protected List<LineDataSet> generateLineData(PanelDeal deal) {
        ArrayList<LineDataSet> lineDataSets = new ArrayList<>();

        ArrayList<LineValue> aims = new ArrayList<>();
        ArrayList<LineValue> plans = new ArrayList<>();
        ArrayList<LineValue> crits = new ArrayList<>();
        // Each list gets one value per result, so every series has as many points as generateXVals
        // has labels.
        for (PanelResult result : deal.getResults()) {
            aims.add(new LineValue(result.getAim()));
            plans.add(new LineValue(result.getPlan()));
            crits.add(new LineValue(result.getCrit()));
        }
        // The order of adding matters: aim goes first and becomes the default selection, then plan
        // and crit follow.
        LineDataSet aimDataSet = new LineDataSet(aims);
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse, so the
        // deal's color fields must hold valid color strings such as #RRGGBB.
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
}
