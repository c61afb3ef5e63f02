/*
 * Row that shows a chapter as plan completion. The first series is the actual value and the second
 * is the plan, and bindData turns their first values into a percentage, a colored label and a
 * progress chart with a maximum of 100. It also writes a good or bad result into the section, and
 * that result then picks the color.
 */
package ru.wellalix.ceoboard.ui.reports.kpi;

import android.view.View;
import android.widget.TextView;

import ru.wellalix.ceoboard.R;
import ru.wellalix.ceoboard.models.entity.kpi.KpiChapter;
import ru.wellalix.ceoboard.models.entity.kpi.KpiSection;
import ru.wellalix.ceoboard.models.entity.kpi.KpiSeries;
import ru.wellalix.ceoboard.models.entity.kpi.KpiValue;
import ru.wellalix.ceoboard.ui.reports.ReportsUtils;
import ru.wellalix.mmchartlibrary.ChartView;
import ru.wellalix.mmchartlibrary.chart.ProgressChart;
import ru.wellalix.mmchartlibrary.chart.model.BaseChartAdapter;
import ru.wellalix.mmchartlibrary.chart.model.Paintable;

public class KpiChapterViewHolder10 extends KpiChapterViewHolder {
    public static final int viewRes = R.layout.item_chapter_10;

    public final View itemView;

    public final TextView tvChapterTitle;

    public final ChartView cvLineBarChart;

    public final TextView tvPercentage;

    /**
     * A completion percentage at or above this value counts as good.
     */
    private static double PLAN_LIMIT = 100;

    private final int colorGreen;
    private final int colorRed;
    private final int colorGray;

    public KpiChapterViewHolder10(View itemView) {
        super(itemView);
        this.itemView = itemView;
        this.tvChapterTitle = (TextView) itemView.findViewById(R.id.tvChapterTitle);
        this.cvLineBarChart = (ChartView) itemView.findViewById(R.id.cvLineBarChart);
        this.tvPercentage = (TextView) itemView.findViewById(R.id.tvPercentage);

        colorGreen = itemView.getContext().getResources().getColor(R.color.chart_green);
        colorRed = itemView.getContext().getResources().getColor(R.color.chart_red);
        colorGray = itemView.getContext().getResources().getColor(R.color.chart_gray);
    }

    @Override
    public void bindData(KpiChapter chapter) {
        super.bindData(chapter);

        KpiSection section = chapter.getSectionForSparkLine();
        // Needs at least two series, each with at least one value. With fewer series the row shows
        // only its title.
        if (section.getSeriesList().size() > 1) {
            KpiSeries curr = section.getSeriesList().get(0);
            KpiSeries plan = section.getSeriesList().get(1);

            double valCurr = curr.getValues().get(0).getValue();
            double valPlan = plan.getValues().get(0).getValue();

            double value;

            // A zero plan counts as fully met and avoids dividing by zero. Otherwise, for example,
            // actual 80 and plan 100 give 80, which is below 100, so the result is bad and the
            // color red.
            if (valPlan == 0){
                value = 100;
            } else {
                value = valCurr / valPlan * 100;
            }

            tvPercentage.setText(ReportsUtils.formatRelValue(value));
            // This mutates the section model itself, not just the row's display.
            section.setResult(value >= PLAN_LIMIT ? "good" : "bad");

            int color = colorGray;
            if (section.getResult().equals("good")) {
                color = colorGreen;
            } else if (section.getResult().equals("bad")) {
                color = colorRed;
            }

            tvPercentage.setTextColor(color);

            cvLineBarChart.setAdapter(new ProgressAdapter(value, color, colorGray));
        }
    }

    /**
     * Draws the percentage against a maximum of 100, using the same color for negative and
     * positive parts over a gray background.
     */
    private static class ProgressAdapter extends BaseChartAdapter {

        private double value;
        private int color;
        private int backgroundColor;

        public ProgressAdapter(double value, int color, int backgroundColor) {
            this.value = value;
            this.color = color;
            this.backgroundColor = backgroundColor;
        }

        @Override
        public Paintable getChart() {
            ProgressChart progressChart = new ProgressChart(value, 100);
            progressChart.setNegativeColor(color);
            progressChart.setPositiveColor(color);
            progressChart.setBackgroundColor(backgroundColor);
            return progressChart;
        }
    }
}
