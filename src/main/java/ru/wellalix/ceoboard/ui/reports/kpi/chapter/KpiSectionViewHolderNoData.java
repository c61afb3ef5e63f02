/*
 * Binds a KPI section that has no chart data. Only the base bind runs, so the item shows whatever
 * the base class fills in.
 */
package ru.wellalix.ceoboard.ui.reports.kpi.chapter;

import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.TextView;

import ru.wellalix.ceoboard.R;
import ru.wellalix.ceoboard.models.entity.kpi.KpiSection;

public class KpiSectionViewHolderNoData extends KpiSectionViewHolder {

    public static final int viewResId = R.layout.item_kpi_section_no_data;

    private final CardView cvKpiSection;
    private final TextView tvSectionName;

    public KpiSectionViewHolderNoData(View itemView)
    {
        super(itemView);
        // The card and section-name views are looked up in the constructor. bindSection writes no
        // values to them.
        cvKpiSection = (CardView) itemView.findViewById(R.id.cvKpiSection);
        tvSectionName = (TextView) itemView.findViewById(R.id.tvSectionName);
    }

    @Override
    public void bindSection(KpiSection kpiSection)
    {
        super.bindSection(kpiSection);
    }
}
