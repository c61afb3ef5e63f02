/*
 * View holder for sections without data: KpiSectionPagerAdapter picks it when hasData() is false,
 * and its binding adds nothing beyond the base bindSection.
 */
package ru.wellalix.ceoboard.ui.reports.kpi.chapter.expand;

import android.view.View;

import ru.wellalix.ceoboard.R;
import ru.wellalix.ceoboard.models.entity.kpi.KpiSection;

public class KpiSectionExpandViewHolderNoData extends KpiSectionExpandViewHolder {
    public static final int viewResId = R.layout.item_kpi_section_expand_no_data;

    public KpiSectionExpandViewHolderNoData(View itemView) {
        super(itemView);
    }

    @Override
    public void bindSection(KpiSection kpiSection) {
        super.bindSection(kpiSection);
    }
}
