package ru.wellalix.ceoboard.models.entity.monitor;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.List;

/**
 * A page of a monitor, from its "pages" list. The id is a new random UUID on every save;
 * monitorId is set by the app. Serializable because a page is passed to its fragment in a Bundle
 * with everything below it.
 */
@DatabaseTable(tableName = "monitor_pages")
@JsonIgnoreProperties(ignoreUnknown = true)
public class MonitorPage implements Serializable {

    @DatabaseField(id = true)
    private String id;

    @DatabaseField
    private String monitorId;

    @DatabaseField
    private String title;

    // Not a column. Each section carries this page's id instead.
    private List<MonitorSection> sections;

    public MonitorPage() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMonitorId() {
        return monitorId;
    }

    public void setMonitorId(String monitorId) {
        this.monitorId = monitorId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<MonitorSection> getSections() {
        return sections;
    }

    public void setSections(List<MonitorSection> sections) {
        this.sections = sections;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        MonitorPage that = (MonitorPage) o;

        if (id != null ? !id.equals(that.id) : that.id != null) return false;
        if (monitorId != null ? !monitorId.equals(that.monitorId) : that.monitorId != null) return false;
        if (title != null ? !title.equals(that.title) : that.title != null) return false;
        return sections != null ? sections.equals(that.sections) : that.sections == null;
    }

    @Override
    public int hashCode() {
        int result = id != null ? id.hashCode() : 0;
        result = 31 * result + (monitorId != null ? monitorId.hashCode() : 0);
        result = 31 * result + (title != null ? title.hashCode() : 0);
        result = 31 * result + (sections != null ? sections.hashCode() : 0);
        return result;
    }
}
