/*
 * Maps one entry of a monitor's children list to a monitor_children row. The id and title come
 * from JSON, and monitorId links the row to its parent. equals and hashCode cover all three
 * fields.
 */
package ru.wellalix.ceoboard.models.entity.monitor;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A monitor below another one, from its "children" list: the child's id and title. monitorId,
 * the parent's id, is set by the app.
 */
@DatabaseTable(tableName = "monitor_children")
@JsonIgnoreProperties(ignoreUnknown = true)
public class MonitorChildren {

    /**
     * Primary key, so the table holds one row per child id; the same child cannot have a second
     * row under another parent.
     */
    @DatabaseField(id = true)
    private String id;

    @DatabaseField
    private String title;

    @DatabaseField
    private String monitorId;

    public MonitorChildren() {
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getMonitorId() {
        return monitorId;
    }

    /**
     * Must be called after parsing and before storing, or the row has no parent and a query by
     * monitorId will not find it.
     */
    public void setMonitorId(String monitorId) {
        this.monitorId = monitorId;
    }

    /**
     * monitorId counts too, so the same child with two different parents gives two unequal
     * objects.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        MonitorChildren that = (MonitorChildren) o;

        if (id != null ? !id.equals(that.id) : that.id != null) return false;
        if (title != null ? !title.equals(that.title) : that.title != null) return false;
        return monitorId != null ? monitorId.equals(that.monitorId) : that.monitorId == null;
    }

    /**
     * Hashes the same three fields as equals, so equal children always get equal hashes.
     */
    @Override
    public int hashCode() {
        int result = id != null ? id.hashCode() : 0;
        result = 31 * result + (title != null ? title.hashCode() : 0);
        result = 31 * result + (monitorId != null ? monitorId.hashCode() : 0);
        return result;
    }
}
