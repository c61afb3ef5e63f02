/*
 * Maps one section of a monitor page to a monitor_sections row. The title comes from JSON, and the
 * id and monitorPageId are filled in by the app. The reports list is filled only from JSON; each
 * report points back through its monitorSectionId.
 */
package ru.wellalix.ceoboard.models.entity.monitor;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.List;

/**
 * A titled block of reports on a monitor page, from the page's "sections" list. The id is a new
 * random UUID on every save; monitorPageId is set by the app.
 */
@DatabaseTable(tableName = "monitor_sections")
@JsonIgnoreProperties(ignoreUnknown = true)
public class MonitorSection implements Serializable {

    /**
     * Null after parsing until setId assigns it. Because equals includes id, the same section
     * saved twice compares unequal to its earlier copy.
     */
    @DatabaseField(id = true)
    private String id;

    @DatabaseField
    private String monitorPageId;

    @DatabaseField
    private String title;

    // Not a column. Each report carries this section's id instead.
    private List<MonitorReport> reports;

    public MonitorSection() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMonitorPageId() {
        return monitorPageId;
    }

    /**
     * Must be given the page id after the page's own setId, since the page id is also new on each
     * save; set earlier, it would point to an outdated page id.
     */
    public void setMonitorPageId(String monitorPageId) {
        this.monitorPageId = monitorPageId;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Null for a section read from monitor_sections, since reports have no column; setReports
     * fills it.
     */
    public List<MonitorReport> getReports() {
        return reports;
    }

    public void setReports(List<MonitorReport> reports) {
        this.reports = reports;
    }

    /**
     * reports is compared with List.equals, element by element in order, so the same reports in
     * another order are unequal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        MonitorSection that = (MonitorSection) o;

        if (id != null ? !id.equals(that.id) : that.id != null) return false;
        if (monitorPageId != null ? !monitorPageId.equals(that.monitorPageId) : that.monitorPageId != null)
            return false;
        if (title != null ? !title.equals(that.title) : that.title != null) return false;
        return reports != null ? reports.equals(that.reports) : that.reports == null;
    }

    @Override
    public int hashCode() {
        int result = id != null ? id.hashCode() : 0;
        result = 31 * result + (monitorPageId != null ? monitorPageId.hashCode() : 0);
        result = 31 * result + (title != null ? title.hashCode() : 0);
        result = 31 * result + (reports != null ? reports.hashCode() : 0);
        return result;
    }
}
