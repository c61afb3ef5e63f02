package ru.wellalix.ceoboard.models.entity.monitor;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.List;

/**
 * A monitor, as GET monitor returns it (Jackson): its pages and the monitors below it. Only the
 * id is a column; pages and children are stored in their own tables with this id as monitorId.
 * The root monitor is stored as "root".
 */
@DatabaseTable(tableName = "monitors")
@JsonIgnoreProperties(ignoreUnknown = true)
public class Monitor {

    @DatabaseField(id = true)
    private String id;

    private List<MonitorPage> pages;

    private List<MonitorChildren> children;

    public Monitor() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public List<MonitorPage> getPages() {
        return pages;
    }

    public void setPages(List<MonitorPage> pages) {
        this.pages = pages;
    }

    public List<MonitorChildren> getChildren() {
        return children;
    }

    public void setChildren(List<MonitorChildren> children) {
        this.children = children;
    }

    /**
     * Compares the whole content, so an unchanged monitor read again is dropped by distinct().
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Monitor monitor = (Monitor) o;

        if (id != null ? !id.equals(monitor.id) : monitor.id != null) return false;
        if (pages != null ? !pages.equals(monitor.pages) : monitor.pages != null) return false;
        return children != null ? children.equals(monitor.children) : monitor.children == null;
    }

    @Override
    public int hashCode() {
        int result = id != null ? id.hashCode() : 0;
        result = 31 * result + (pages != null ? pages.hashCode() : 0);
        result = 31 * result + (children != null ? children.hashCode() : 0);
        return result;
    }
}
