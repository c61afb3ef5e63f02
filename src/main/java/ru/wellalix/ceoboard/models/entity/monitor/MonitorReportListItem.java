/*
 * Holds one row of a monitor page list: a fixed type, a title and, for report rows, the report,
 * plus a result code that can change after the row is built.
 */
package ru.wellalix.ceoboard.models.entity.monitor;

/**
 * One row of a monitor page list. type: 1 a section title, 2 a report, 5 the sync card, 6 the
 * limit card. reportResult: 1 good, 2 normal, 3 bad, 4 no result (the default).
 */
public class MonitorReportListItem {

    /**
     * Every item starts at this code until setReportResult changes it.
     */
    public static final int REPORT_RESULT_NONE = 4;

    private final int type;
    private final String title;
    private final MonitorReport monitorReport;
    /**
     * The only mutable field. It is part of equals and hashCode, so changing it while the item
     * sits in a HashSet or a HashMap key leaves it under a stale hash.
     */
    private int reportResult = REPORT_RESULT_NONE;

    /**
     * Nothing here checks that type and contents agree; a section-title row can carry a null
     * report.
     */
    public MonitorReportListItem(int type, String title, MonitorReport monitorReport) {
        this.type = type;
        this.title = title;
        this.monitorReport = monitorReport;
    }

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public MonitorReport getMonitorReport() {
        return monitorReport;
    }

    public int getReportResult() {
        return reportResult;
    }

    public void setReportResult(int reportResult) {
        this.reportResult = reportResult;
    }

    /**
     * reportResult counts, so an item whose result was set is unequal to an otherwise identical
     * copy still at the default.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        MonitorReportListItem that = (MonitorReportListItem) o;

        if (type != that.type) return false;
        if (reportResult != that.reportResult) return false;
        if (title != null ? !title.equals(that.title) : that.title != null) return false;
        return monitorReport != null ? monitorReport.equals(that.monitorReport) : that.monitorReport == null;
    }

    @Override
    public int hashCode() {
        int result = type;
        result = 31 * result + (title != null ? title.hashCode() : 0);
        result = 31 * result + (monitorReport != null ? monitorReport.hashCode() : 0);
        result = 31 * result + reportResult;
        return result;
    }
}
