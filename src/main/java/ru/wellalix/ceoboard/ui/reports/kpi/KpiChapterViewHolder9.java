/*
 * Shows a KPI chapter that compares two single numbers: the first value of the sparkline section's
 * series 0 against the first value of its series 1. bindData prints series 0's value as a grouped
 * whole number and shows how far it is from series 1 in absolute and percent terms. It picks the
 * trend icon, its rotation and the text colour from the section's result string. Sections with
 * fewer than two series keep only what super.bindData sets.
 */
package ru.wellalix.ceoboard.ui.reports.kpi;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

import ru.wellalix.ceoboard.R;
import ru.wellalix.ceoboard.models.entity.kpi.KpiChapter;
import ru.wellalix.ceoboard.models.entity.kpi.KpiSection;
import ru.wellalix.ceoboard.models.entity.kpi.KpiSeries;
import ru.wellalix.ceoboard.models.entity.kpi.KpiValue;
import ru.wellalix.ceoboard.ui.reports.ReportsUtils;

public class KpiChapterViewHolder9 extends KpiChapterViewHolder {
    public static final int viewRes = R.layout.item_chapter_9;
    private final View itemView;
    private final TextView tvChapterTitle;

    private final TextView tvValue;

    private final TextView tvDeviationAbs;
    private final ImageView ivDeviationAbs;
    private final TextView tvDeviationRel;

    /**
     * With no fraction digits in the pattern, values round to whole numbers; with the space
     * separator set in the constructor, 1234567.8 prints as "1 234 568".
     */
    private DecimalFormat dfValue = new DecimalFormat("###,###,###");
    private DecimalFormat dfDeviation;

    public KpiChapterViewHolder9(View itemView) {
        super(itemView);
        // The symbols start from the default locale, and only the grouping separator is replaced.
        DecimalFormatSymbols dfs = new DecimalFormatSymbols();
        dfs.setGroupingSeparator(' ');
        dfValue.setDecimalFormatSymbols(dfs);

        dfDeviation = new DecimalFormat("###.##");
        this.itemView = itemView;
        tvChapterTitle = itemView.findViewById(R.id.tvChapterTitle);
        tvValue = itemView.findViewById(R.id.tvValue);
        tvDeviationAbs = itemView.findViewById(R.id.tvDeviationAbs);
        ivDeviationAbs = itemView.findViewById(R.id.ivDeviationAbs);
        tvDeviationRel = itemView.findViewById(R.id.tvDeviationRel);
    }

    @Override
    public void bindData(KpiChapter data) {
        super.bindData(data);

        KpiSection section = data.getSectionForSparkLine();

        // getSeriesList is used without a null check, so it must return a list for sections routed
        // to this holder.
        if (section.getSeriesList().size() > 1) {

            KpiSeries seriesDefault = section.getSeriesList().get(1);
            KpiSeries seriesNonDefault = section.getSeriesList().get(0);

            // Each of the two series needs at least one value, or get(0) throws
            // IndexOutOfBoundsException.
            double valueDefault = seriesDefault.getValues().get(0).getValue();
            double valueNonDefault = seriesNonDefault.getValues().get(0).getValue();

            // Example: series 1 = 200 and series 0 = 150 give deviationAbs -50 and deviationRel
            // |(-50 / 200) * 100| = 25, negated to -25 because 150 < 200. A zero in series 1 makes
            // the division yield infinity or NaN.
            double deviationAbs = valueNonDefault - valueDefault;
            double deviationRel = Math.abs((deviationAbs / valueDefault) * 100);
            deviationRel = valueNonDefault < valueDefault ? -deviationRel : deviationRel;

            // Rotation is reset because holders are reused. "good" shows the up arrow and turns it
            // to point down when the value fell, "bad" shows the down arrow and turns it when the
            // value rose. Any other result clears the icon and uses gray. getResult must not
            // return null.
            ivDeviationAbs.setRotation(0);
            if (section.getResult().equals("good")) {
                ivDeviationAbs.setImageResource(R.drawable.trend_up_sparkline_svg);
                if (deviationAbs < 0) {
                    ivDeviationAbs.setRotation(180);
                }
                tvDeviationAbs.setTextColor(tvDeviationAbs.getContext().getResources().getColor(R.color.chart_green));
                tvDeviationRel.setTextColor(tvDeviationAbs.getContext().getResources().getColor(R.color.chart_green));
            } else if (section.getResult().equals("bad")) {
                ivDeviationAbs.setImageResource(R.drawable.trend_down_sparkline_svg);
                if (deviationAbs > 0) {
                    ivDeviationAbs.setRotation(180);
                }
                tvDeviationAbs.setTextColor(tvDeviationAbs.getContext().getResources().getColor(R.color.chart_red));
                tvDeviationRel.setTextColor(tvDeviationRel.getContext().getResources().getColor(R.color.chart_red));
            } else {
                ivDeviationAbs.setImageDrawable(null);
                tvDeviationAbs.setTextColor(tvDeviationAbs.getContext().getResources().getColor(R.color.chart_gray));
                tvDeviationRel.setTextColor(tvDeviationRel.getContext().getResources().getColor(R.color.chart_gray));
            }

            // Only the magnitude goes here; direction is carried by the arrow and by the sign of
            // the percent text.
            String tvDeviationAbsValue = ReportsUtils.formatAbsValue(Math.abs(deviationAbs));

            if (Double.isNaN(valueNonDefault)) {
                tvValue.setText("-");
            } else {
                tvValue.setText(dfValue.format(valueNonDefault));
            }
            tvDeviationAbs.setText(tvDeviationAbsValue);

            String tvDeviationRelValue = "(" + ReportsUtils.formatRelValue(deviationRel) + ")";
            tvDeviationRel.setText(tvDeviationRelValue);
        }
    }
}
