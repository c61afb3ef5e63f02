/*
 * Shows a KPI section as a sortable table. bindSection builds a header row and then one row for
 * each point of the first series. It sorts the rows by the sort type stored for the section id, or
 * 2 if none is stored. The rows go into the list given to the TableSectionAdapter in the
 * constructor, and that list is cleared and refilled in place on each bind. Sort clicks save the
 * new type back to the repository and re-sort the rows. The show/hide button and the adapter's
 * expand click both use showExtraRows to switch the extra rows on or off.
 */
package ru.wellalix.ceoboard.ui.reports.kpi.chapter;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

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

public class KpiSectionViewHolderTable extends KpiSectionViewHolder {
    public static final int viewResId = R.layout.item_kpi_section_12_table;

    private final RecyclerView tableChart;

    private final FrameLayout showHideButtonContainer;

    private final Button showHideButton;

    private List<TableRowData> tableRowDataList;

    private final TableSectionAdapter tableSectionAdapter;

    @Override
    public void bindSection(KpiSection kpiSection) {
        super.bindSection(kpiSection);

        tableChart.setAdapter(tableSectionAdapter);
        tableChart.setLayoutManager(new LinearLayoutManager(this.itemView.getContext()));

        // Only the first series is read, so the section needs at least one series; get(0) throws
        // on an empty series list.
        final List<KpiValue> seriesList = new ArrayList<>(kpiSection.getSeriesList().get(0).getValues());
        final List<KpiPoint> pointsList = new ArrayList<>(kpiSection.getPoints());

        final Integer savedSortType;

        if (KpiSectionTableSortRepository.getInstance().getSortData().containsKey(kpiSection.getId())) {
            savedSortType = KpiSectionTableSortRepository.getInstance().getSortData().get(kpiSection.getId());
        } else {
            savedSortType = 2;
        }

        // Rows from the section this holder showed before have to go. The list is emptied rather
        // than replaced because the adapter was built with this same instance.
        tableRowDataList.clear();

        // Header row
        tableRowDataList.add(
                new TableRowData(
                        0,
                        kpiSection.getxTitle(),
                        kpiSection.getSeriesList().get(0).getTitle(),
                        savedSortType
                )
        );

        // Each point takes the value of the first entry with the same index, and a point with no
        // matching value gets no row. For example, points 1, 2 and 3 with values for 1 and 3 give
        // the header plus two rows.
        for (KpiPoint point : pointsList) {
            for (KpiValue kpiValue : seriesList) {
                if (point.getIndex() == kpiValue.getIndex()) {
                    tableRowDataList.add(
                            new TableRowData(
                                    point.getIndex(),
                                    point.getTitle(),
                                    kpiValue.getValue()
                            )
                    );
                    break;
                }
            }
        }

        ReportsUtils.sortTableData(tableRowDataList, savedSortType);

        // The count includes the header row. A header plus 7 data rows makes 8 and shows the
        // button; a header plus 6 makes 7 and hides it.
        if (tableRowDataList.size() > 7) {
            showHideButtonContainer.setVisibility(View.VISIBLE);
        } else {
            showHideButtonContainer.setVisibility(View.GONE);
        }

        // Listeners are set again on every bind so the lambdas capture the section bound now, not
        // the one this recycled holder showed before.
        showHideButton.setOnClickListener(v -> showExtraRows(tableSectionAdapter.isShowExtraRows()));

        tableSectionAdapter.setOnSortClickListener(sortType -> {

            KpiSectionTableSortRepository.getInstance().updateSortData(kpiSection.getId(), sortType);

            // The header was added at index 0, and its sort type is updated here so that it
            // carries the newly chosen type.
            TableRowData tableRow = tableRowDataList.get(0);
            tableRow.setSortType(sortType);

            ReportsUtils.sortTableData(tableRowDataList, sortType);

            tableSectionAdapter.notifyAdapterDataSetChanged();
        });

        // Expanding always shows the extra rows, whatever the current state.
        tableSectionAdapter.setOnExpandClickListener(() -> showExtraRows(false));

        tableSectionAdapter.notifyAdapterDataSetChanged();
    }

    /**
     * Takes the current state and flips it. Passing true hides the extra rows and sets the show
     * label; passing false shows them and sets the hide label.
     */
    private void showExtraRows(boolean isShownExtraRows) {
        tableSectionAdapter.setShowExtraRows(!isShownExtraRows);
        showHideButton.setText(isShownExtraRows ? R.string.table_show_button_text : R.string.table_hide_button_text);
        tableSectionAdapter.notifyAdapterDataSetChanged();
    }

    public KpiSectionViewHolderTable(View itemView) {
        super(itemView);
        tableChart = (RecyclerView) itemView.findViewById(R.id.table_chart);
        showHideButtonContainer = (FrameLayout) itemView.findViewById(R.id.show_hide_button_container);
        showHideButton = (Button) itemView.findViewById(R.id.show_hide_button);
        tableRowDataList = new ArrayList<>();
        tableSectionAdapter = new TableSectionAdapter(tableRowDataList);
    }
}
