/*
 * Shows the first series as a sortable two-column table in a RecyclerView. Row 0 is a header
 * holding the x-axis title, the series title and the current sort type. Each data row pairs a
 * section point with the value of the same index. The chosen sort type is stored per section id in
 * the KpiSectionTableSortRepository singleton, so a rebound section keeps its order; 2 is used
 * when nothing is stored.
 */
package ru.wellalix.ceoboard.ui.reports.kpi.chapter.expand;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import ru.wellalix.ceoboard.R;
import ru.wellalix.ceoboard.models.data.repositories.KpiSectionTableSortRepository;
import ru.wellalix.ceoboard.models.entity.charts.TableRowData;
import ru.wellalix.ceoboard.models.entity.kpi.KpiPoint;
import ru.wellalix.ceoboard.models.entity.kpi.KpiSection;
import ru.wellalix.ceoboard.models.entity.kpi.KpiSeries;
import ru.wellalix.ceoboard.models.entity.kpi.KpiValue;
import ru.wellalix.ceoboard.ui.reports.ReportsUtils;
import ru.wellalix.ceoboard.ui.reports.kpi.chapter.TableSectionAdapter;

public class KpiSectionExpandViewHolderTable extends KpiSectionExpandViewHolder {
    public static final int viewResId = R.layout.item_kpi_section_expand_12_table;

    private final RecyclerView tableChart;
    private final TableSectionAdapter tableSectionAdapter;
    private List<TableRowData> tableRowDataList;

    public KpiSectionExpandViewHolderTable(View itemView) {
        super(itemView);
        tableChart = itemView.findViewById(R.id.table_chart);
        // TableSectionAdapter receives this same list instance, so rows added or reordered here
        // show up after a notify call.
        tableRowDataList = new ArrayList<>();
        tableSectionAdapter = new TableSectionAdapter(tableRowDataList);
    }

    @Override
    public void bindSection(KpiSection kpiSection) {
        super.bindSection(kpiSection);

        tableChart.setAdapter(tableSectionAdapter);
        tableChart.setLayoutManager(new LinearLayoutManager(itemView.getContext()));

        List<KpiValue> kpiValueList = new ArrayList<>(kpiSection.getSeriesList().get(0).getValues());
        List<KpiPoint> kpiPointList = new ArrayList<>(kpiSection.getPoints());

        Integer initialSortType;
        if (KpiSectionTableSortRepository.getInstance().getSortData().containsKey(kpiSection.getId())) {
            initialSortType = KpiSectionTableSortRepository.getInstance().getSortData().get(kpiSection.getId());
        } else {
            initialSortType = 2;
        }

        // The header is added first, and the sort click handler updates get(0) on the assumption
        // that the header stays at index 0.
        tableRowDataList.add(new TableRowData(0, kpiSection.getxTitle(), kpiSection.getSeriesList().get(0).getTitle(), initialSortType));

        // Each point takes the first value with the same index, and points with no matching value
        // produce no row. Example: points with indices 1, 2 and 3 and values with indices 1 and 3
        // give two data rows.
        for (KpiPoint kpiPoint : kpiPointList) {
            for (KpiValue kpiValue : kpiValueList) {
                if (kpiPoint.getIndex() == kpiValue.getIndex()) {
                    tableRowDataList.add(new TableRowData(kpiPoint.getIndex(), kpiPoint.getTitle(), kpiValue.getValue()));
                    break;
                }
            }
        }

        ReportsUtils.sortTableData(tableRowDataList, initialSortType);

        tableSectionAdapter.setShowExtraRows(true);

        // A tap on sort stores the new type for this section id, records it on the header row,
        // re-sorts the shared list and refreshes the adapter.
        tableSectionAdapter.setOnSortClickListener(sortType -> {
            KpiSectionTableSortRepository.getInstance().updateSortData(kpiSection.getId(), sortType);
            tableRowDataList.get(0).setSortType(sortType);
            ReportsUtils.sortTableData(tableRowDataList, sortType);
            tableSectionAdapter.notifyAdapterDataSetChanged();
        });

        tableSectionAdapter.notifyAdapterDataSetChanged();
    }
}
