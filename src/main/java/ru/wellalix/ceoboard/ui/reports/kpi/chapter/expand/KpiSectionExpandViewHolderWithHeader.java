/*
 * Abstract base for expanded sections whose header shows one series: its name in its own color
 * plus a total. Tapping the name calls onNextSeries, which subclasses implement to step through
 * series and then call updateHeader. bindSection has to run before updateHeader, because the total
 * fallback reads the stored section.
 */
package ru.wellalix.ceoboard.ui.reports.kpi.chapter.expand;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import ru.wellalix.ceoboard.R;
import ru.wellalix.ceoboard.models.entity.kpi.KpiSection;
import ru.wellalix.ceoboard.models.entity.kpi.KpiSeries;
import ru.wellalix.ceoboard.ui.reports.ReportsUtils;
import ru.wellalix.ceoboard.ui.reports.kpi.chapter.TwoLinesTextView;

public abstract class KpiSectionExpandViewHolderWithHeader extends KpiSectionExpandViewHolder {
    private final TextView tvTotalTitle;
    private final TextView tvTotal;
    private final TwoLinesTextView tvSeriesName;

    private KpiSection kpiSection;

    public KpiSectionExpandViewHolderWithHeader(View itemView) {
        super(itemView);

        tvTotalTitle = itemView.findViewById(R.id.tvTotalTitle);
        tvTotal = itemView.findViewById(R.id.tvTotal);
        tvSeriesName = itemView.findViewById(R.id.tvSeriesName);

        tvSeriesName.setOnClickListener(v -> onNextSeries());
    }

    @Override
    public void bindSection(KpiSection kpiSection) {
        super.bindSection(kpiSection);

        this.kpiSection = kpiSection;

        // The longest series title is handed to setMaxText, and the loop needs every series title
        // to be non-null.
        String maxName = "";
        for (KpiSeries kpiSeries : kpiSection.getSeriesList()) {
            if (kpiSeries.getTitle().length() > maxName.length()) {
                maxName = kpiSeries.getTitle();
            }
        }

        tvSeriesName.setMaxText(maxName);
    }

    protected abstract void onNextSeries();

    protected void updateHeader(KpiSeries kpiSeries) {
        if (kpiSeries != null) {
            String name = kpiSeries.getTitle();
            tvSeriesName.setText(name);
            // Color.parseColor throws IllegalArgumentException for a string it cannot parse, so
            // each series color must be a valid color string.
            tvSeriesName.setTextColor(Color.parseColor(kpiSeries.getColor()));

            // The series total wins when it is present and non-zero. Otherwise the section total
            // is shown if it is non-zero, and if both are zero the title and value are blanked. A
            // null series clears the whole header.
            if (kpiSeries.getTotal() != null && kpiSeries.getTotal() != 0.0) {
                tvTotalTitle.setText(kpiSeries.getTotalDescription());
                tvTotal.setText(ReportsUtils.formatPointValue(kpiSeries.getTotal()));
            } else {
                if (kpiSection.getTotal() != 0.0) {
                    tvTotalTitle.setText(kpiSection.getTotalDescription());
                    tvTotal.setText(ReportsUtils.formatPointValue(kpiSection.getTotal()));
                } else {
                    tvTotalTitle.setText("");
                    tvTotal.setText("");
                }
            }
        } else {
            tvSeriesName.setText("");
            tvTotalTitle.setText("");
            tvTotal.setText("");
        }
    }
}
