/*
 * Base holder for an expanded KPI section page. It prepares a value formatter and chart colors,
 * binds the section title, and wires an optional collapse button that is shown only on tablets.
 * Subclasses use onChartSeekBarTouch so that a pressed chart keeps its gestures from the parent.
 */
package ru.wellalix.ceoboard.ui.reports.kpi.chapter.expand;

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

public class KpiSectionExpandViewHolder extends RecyclerView.ViewHolder {

    public static final int ALPHA = 102;

    protected int colorGreen;
    protected int colorRed;
    protected int colorGray;
    /**
     * Groups thousands with a space once the constructor swaps the symbols, so 1234567 becomes "1
     * 234 567".
     */
    protected DecimalFormat dfValue = new DecimalFormat("###,###,###");
    protected View.OnClickListener onCollapseClickListener;

    public KpiSectionExpandViewHolder(View itemView) {
        super(itemView);

        DecimalFormatSymbols dfs = new DecimalFormatSymbols();
        dfs.setGroupingSeparator(' ');
        dfValue.setDecimalFormatSymbols(dfs);

        colorGreen = itemView.getContext().getResources().getColor(R.color.chart_green);
        colorRed = itemView.getContext().getResources().getColor(R.color.chart_red);
        colorGray = itemView.getContext().getResources().getColor(R.color.chart_gray);

        // Layouts without the collapse button skip this; setOnCollapseClickListener attaches a
        // listener later.
        View ivCollapse = itemView.findViewById(R.id.ivCollapse);
        if (ivCollapse != null) {
            if (onCollapseClickListener != null)
                ivCollapse.setOnClickListener(onCollapseClickListener);
            if (!isTablet())
                ivCollapse.setVisibility(View.GONE);
        }
    }

    public void bindSection(KpiSection kpiSection) {
        String sectionTitle = kpiSection.getTitle();
        // The unit is appended only when present: title Revenue with unit % gives "Revenue, %".
        if (kpiSection.getUnit() != null && !kpiSection.getUnit().isEmpty()) {
            sectionTitle += ", " + kpiSection.getUnit();
        }
        TextView tvSectionName = (TextView) itemView.findViewById(R.id.tvSectionName);
        tvSectionName.setText(sectionTitle);
    }

    /**
     * ACTION_DOWN stops interception until ACTION_UP releases it; returning false leaves the event
     * to the chart itself.
     */
    protected boolean onChartSeekBarTouch(View view, MotionEvent motionEvent) {
        // keep the parent from intercepting touches while the chart is pressed
        ViewParent viewParent = itemView.getParent();
        if (viewParent != null && viewParent instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) viewParent;
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                vg.requestDisallowInterceptTouchEvent(true);
            } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                vg.requestDisallowInterceptTouchEvent(false);
            }
        }
        return false;
    }

    public void setOnCollapseClickListener(View.OnClickListener onCollapseClickListener) {
        this.onCollapseClickListener = onCollapseClickListener;
        // Looks up the button again and attaches the listener; a layout without the button only
        // stores it.
        View ivCollapse = itemView.findViewById(R.id.ivCollapse);
        if (ivCollapse != null) {
            ivCollapse.setOnClickListener(onCollapseClickListener);
        }
    }

    protected boolean isLandscape() {
        return itemView.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    protected boolean isTablet() {
        // Reads a boolean resource, so the answer follows the device's resource qualifiers.
        return itemView.getResources().getBoolean(R.bool.md_is_tablet);
    }
}
