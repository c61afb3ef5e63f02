/*
 * Base list row for a KPI chapter. It looks up the title, chart and two value labels, and bindData
 * writes the chapter title with the spark line section's unit appended when that section's type is
 * supported. Subclasses extend bindData to fill the chart and labels.
 */
package ru.wellalix.ceoboard.ui.reports.kpi;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import ru.wellalix.ceoboard.R;
import ru.wellalix.ceoboard.models.entity.kpi.KpiChapter;
import ru.wellalix.ceoboard.models.entity.kpi.KpiSection;
import ru.wellalix.ceoboard.ui.reports.ReportsUtils;
import ru.wellalix.mmchartlibrary.ChartView;

public class KpiChapterViewHolder extends RecyclerView.ViewHolder {
    public static final int viewRes = R.layout.item_chapter_0;

    public final TextView tvChapterTitle;

    public final ChartView cvLineBarChart;

    public final TextView tvLeftValue;

    public final TextView tvRightValue;

    public KpiChapterViewHolder(final View itemView) {
        super(itemView);
        tvChapterTitle = (TextView) itemView.findViewById(R.id.tvChapterTitle);
        cvLineBarChart = (ChartView) itemView.findViewById(R.id.cvLineBarChart);
        tvLeftValue = (TextView) itemView.findViewById(R.id.tvLeftValue);
        tvRightValue = (TextView) itemView.findViewById(R.id.tvRightValue);
    }

    public void bindData(KpiChapter chapter) {
        String title = chapter.getTitle();
        // The unit is added only when a spark line section exists, its type is in SUPPORTED_TYPES
        // and the unit is non-null. For example, "Sales" with unit "pcs" becomes "Sales, pcs".
        if(chapter.getSectionForSparkLine() != null){
            if (KpiSection.SUPPORTED_TYPES.contains(chapter.getSectionForSparkLine().getType())){
                String unit = chapter.getSectionForSparkLine().getUnit();
                if (unit != null){
                    title += ", " + unit;
                }
            }
        }
        tvChapterTitle.setText(title);
    }

    /**
     * Provides shared absolute-number formatting for the subclasses' value labels.
     */
    protected String formatValue(double val){
        return ReportsUtils.formatAbsValue(val);
    }
}
