/*
 * Holds one trend monitor summary that Jackson reads from JSON and ORMLite caches in the
 * trend_monitor_preview table, keyed by repid. Jackson maps deviation_analysis onto
 * deviationAnalysis and skips unknown keys. The points list has no column, so it travels only in
 * JSON and memory. Equality and hashing cover all five fields, so two previews match only when
 * their points match too.
 */
package ru.wellalix.ceoboard.models.entity.monitor;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.List;

@DatabaseTable(tableName = "trend_monitor_preview")
@JsonIgnoreProperties(ignoreUnknown = true)
public class TrendMonitorPreview implements Serializable {

    /**
     * Named values for deviationAnalysis. The field stays a plain String, so any other text from
     * JSON is kept as it is.
     */
    public static final String DEVIATION_ANALYSIS_NEGATIVE = "negative";
    public static final String DEVIATION_ANALYSIS_POSITIVE = "positive";
    public static final String DEVIATION_ANALYSIS_UNKNOWN = "unknown";

    /**
     * Primary key of the table; ORMLite looks rows up and updates them by this value.
     */
    @DatabaseField(id = true)
    private String repid;
    @DatabaseField
    private String range;
    @DatabaseField
    private String unit;
    @DatabaseField
    @JsonProperty("deviation_analysis")
    private String deviationAnalysis;
    /**
     * Not a column, so a preview loaded from the table has null points until a caller sets them.
     */
    private List<MonitorPoint> points;

    /**
     * No-argument constructor that ORMLite and Jackson use to create an instance before filling
     * its fields.
     */
    public TrendMonitorPreview() { }

    public String getRepid() {
        return repid;
    }

    public void setRepid(String repid) {
        this.repid = repid;
    }

    public String getRange() {
        return range;
    }

    public void setRange(String range) {
        this.range = range;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getDeviationAnalysis() {
        return deviationAnalysis;
    }

    public void setDeviationAnalysis(String deviationAnalysis) {
        this.deviationAnalysis = deviationAnalysis;
    }

    public List<MonitorPoint> getPoints() {
        return points;
    }

    public void setPoints(List<MonitorPoint> points) {
        this.points = points;
    }

    @Override
    public String toString() {
        return "TrendMonitorPreview{" +
                "repid='" + repid + '\'' +
                ", range='" + range + '\'' +
                ", unit='" + unit + '\'' +
                ", deviationAnalysis='" + deviationAnalysis + '\'' +
                ", points=" + points +
                '}';
    }

    /**
     * Compares field by field, where a null field matches only another null field. Points compare
     * through List.equals, element by element and in order.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        TrendMonitorPreview that = (TrendMonitorPreview) o;

        if (repid != null ? !repid.equals(that.repid) : that.repid != null) return false;
        if (range != null ? !range.equals(that.range) : that.range != null) return false;
        if (unit != null ? !unit.equals(that.unit) : that.unit != null) return false;
        if (deviationAnalysis != null ? !deviationAnalysis.equals(that.deviationAnalysis) : that.deviationAnalysis != null)
            return false;
        return points != null ? points.equals(that.points) : that.points == null;

    }

    /**
     * Combines the five hashes with a 31 multiplier and counts each null as 0, so a preview with
     * all fields null hashes to 0. It uses the same fields as equals, so equal previews get equal
     * hashes.
     */
    @Override
    public int hashCode() {
        int result = repid != null ? repid.hashCode() : 0;
        result = 31 * result + (range != null ? range.hashCode() : 0);
        result = 31 * result + (unit != null ? unit.hashCode() : 0);
        result = 31 * result + (deviationAnalysis != null ? deviationAnalysis.hashCode() : 0);
        result = 31 * result + (points != null ? points.hashCode() : 0);
        return result;
    }
}
