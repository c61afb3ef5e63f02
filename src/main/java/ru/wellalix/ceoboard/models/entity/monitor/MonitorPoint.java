package ru.wellalix.ceoboard.models.entity.monitor;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * A point of a trend preview, from its "points" list: a date in seconds and a value. repid is set
 * by the app; the row key is built from repid and date, so one report has one value a date.
 */
@DatabaseTable(tableName = "monitor_points")
@JsonIgnoreProperties(ignoreUnknown = true)
public class MonitorPoint implements Serializable {

    @DatabaseField(id = true)
    @JsonIgnore
    private String id;

    @DatabaseField
    private String repid;

    @DatabaseField
    private long date;

    @DatabaseField
    private double value;

    public MonitorPoint() {
    }

    public String getRepid() {
        return repid;
    }

    public void setRepid(String repid) {
        this.repid = repid;
        this.id = repid + "|" + date;
    }

    public long getDate() {
        return date;
    }

    public double getValue() {
        return value;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        MonitorPoint that = (MonitorPoint) o;

        if (date != that.date) return false;
        if (Double.compare(that.value, value) != 0) return false;
        return repid != null ? repid.equals(that.repid) : that.repid == null;
    }

    @Override
    public int hashCode() {
        int result;
        long temp;
        result = repid != null ? repid.hashCode() : 0;
        result = 31 * result + (int) (date ^ (date >>> 32));
        temp = Double.doubleToLongBits(value);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        return result;
    }
}
