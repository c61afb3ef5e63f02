package ru.wellalix.ceoboard.ui.reports;

import ru.wellalix.ceoboard.models.entity.enums.ReportType;

/**
 * One row of the report type filter: the type, how many reports it has and whether any is unread.
 */
public class ReportsFilterItem {

    private ReportType reportType;
    private int count;
    private boolean isNew;

    public ReportsFilterItem(ReportType reportType, int count, boolean isNew) {
        this.reportType = reportType;
        this.count = count;
        this.isNew = isNew;
    }

    public ReportType getReportType() {
        return reportType;
    }

    public int getCount() {
        return count;
    }

    public boolean isNew() {
        return isNew;
    }
}
