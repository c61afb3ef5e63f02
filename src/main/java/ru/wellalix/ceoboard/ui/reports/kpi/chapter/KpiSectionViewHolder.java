/*
 * Base RecyclerView holder for KPI section rows. It shows the section title with its unit and an
 * optional period. It also gives subclasses shared tools: an integer format grouped by spaces, the
 * three chart colours, chart offsets scaled back from pixels by the screen density, a touch helper
 * that stops the list from taking chart gestures, and orientation and tablet checks.
 */
package ru.wellalix.ceoboard.ui.reports.kpi.chapter;

import android.content.res.Configuration;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

import ru.wellalix.ceoboard.R;
import ru.wellalix.ceoboard.models.entity.kpi.KpiSection;
import ru.wellalix.ceoboard.ui.reports.ReportsUtils;

public class KpiSectionViewHolder extends RecyclerView.ViewHolder {

    public static final int ALPHA = 102;
    /**
     * Integer pattern with no fraction digits, so 1234567.8 prints as "1 234 568" once the
     * constructor sets the space separator.
     */
    protected DecimalFormat dfValue = new DecimalFormat("###,###,###");
    protected  int colorGreen;
    protected int colorRed;
    protected int colorGray;
    protected final float offsetLeft;
    protected final float offsetRight;
    protected final float offsetTop;
    protected final float offsetBottom;

    public KpiSectionViewHolder(View itemView) {
        super(itemView);
        // Default-locale symbols with only the grouping separator replaced, so any other symbols
        // still follow the locale.
        DecimalFormatSymbols dfs = new DecimalFormatSymbols();
        dfs.setGroupingSeparator(' ');
        dfValue.setDecimalFormatSymbols(dfs);
        colorGreen = itemView.getContext().getResources().getColor(R.color.chart_green);
        colorRed = itemView.getContext().getResources().getColor(R.color.chart_red);
        colorGray = itemView.getContext().getResources().getColor(R.color.chart_gray);

        // getDimension returns pixels, and dividing by density turns them back into dp numbers: 32
        // px at density 2.0 gives 16.
        float density = itemView.getResources().getDisplayMetrics().density;
        offsetLeft = itemView.getResources().getDimension(R.dimen.chart_offset_left) / density;
        offsetRight = itemView.getResources().getDimension(R.dimen.chart_offset_right) / density;
        offsetTop = itemView.getResources().getDimension(R.dimen.chart_offset_top) / density;
        offsetBottom = itemView.getResources().getDimension(R.dimen.chart_offset_bottom) / density;
    }

    /**
     * Views are looked up by id on every bind. The period view is set to GONE, not INVISIBLE, when
     * the period is null or empty, so it takes no space.
     */
    public void bindSection(KpiSection kpiSection) {
        String title = kpiSection.getTitle();
        if (kpiSection.getUnit() != null && !kpiSection.getUnit().isEmpty()) {
            title += ", " + kpiSection.getUnit();
        }
        TextView tvSectionName = itemView.findViewById(R.id.tvSectionName);
        tvSectionName.setText(title);

        TextView tvPeriod = itemView.findViewById(R.id.period);
        if (kpiSection.getPeriod() != null && !kpiSection.getPeriod().isEmpty()) {
            tvPeriod.setVisibility(View.VISIBLE);
            tvPeriod.setText(kpiSection.getPeriod());
        } else {
            tvPeriod.setVisibility(View.GONE);
        }
    }

    /**
     * On ACTION_DOWN the parent is told not to intercept, so a drag on the chart is not taken as a
     * list scroll; ACTION_UP gives interception back. Returning false lets the touched view handle
     * the event as well.
     */
    protected boolean onChartSeekBarTouch(View view, MotionEvent motionEvent) {
        ViewParent viewParent = itemView.getParent();
        if (viewParent != null && viewParent instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) viewParent;
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                vg.requestDisallowInterceptTouchEvent(true);
            }else if(motionEvent.getAction() == MotionEvent.ACTION_UP) {
                vg.requestDisallowInterceptTouchEvent(false);
            }
        }
        return false;
    }

    protected boolean isLandscape() {
        return itemView.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    protected boolean isTablet() {
        // Read from a boolean resource, so the value follows the resource qualifiers of the
        // current configuration.
        return itemView.getResources().getBoolean(R.bool.md_is_tablet);
    }

    /**
     * Labels chart values with the same ReportsUtils.formatAbsValue text used for the section
     * figures.
     */
    public static class KpiYAxisValueFormatter {
        public String getFormattedValue(float value) {
            return ReportsUtils.formatAbsValue(value);
        }
    }
}
