/*
 * Holds one titled, ordered point of a KPI report, parsed from JSON and saved as a row of the
 * kpi_points ORMLite table keyed by id. JSON supplies id, index and title through annotated names.
 * sectionId and repid are stored columns with no serialized-name annotation. equals and hashCode
 * cover the same five fields.
 */
package ru.wellalix.ceoboard.models.entity.kpi;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
@DatabaseTable(tableName = "kpi_points")
public class KpiPoint implements Serializable {
    public static final String MONITOR_ID_PREFIX = "monitor";

    /**
     * id = true makes this string the table's primary key, so it identifies the row when ORMLite
     * reads or writes the point.
     */
    @SerializedName("id")
    @DatabaseField(id = true)
    private String id;

    @SerializedName("index")
    @DatabaseField
    private int index;

    @SerializedName("title")
    @DatabaseField
    private String title;

    /**
     * No JSON annotation here; this column and repid are stored with the point but are not among
     * the annotated wire keys.
     */
    @DatabaseField
    private String sectionId;

    @DatabaseField
    private String repid;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSectionId() {
        return sectionId;
    }

    public void setSectionId(String sectionId) {
        this.sectionId = sectionId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getRepid() {
        return repid;
    }

    public void setRepid(String repid) {
        this.repid = repid;
    }

    @Override
    public String toString() {
        return "KpiPoint{" +
                "id='" + id + '\'' +
                ", title='" + title + '\'' +
                ", index=" + index +
                ", sectionId='" + sectionId + '\'' +
                ", repid='" + repid + '\'' +
                '}';
    }

    /**
     * Every field counts, index included, so two points with the same id but a different title,
     * section or repid are not equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        KpiPoint kpiPoint = (KpiPoint) o;

        if (index != kpiPoint.index) return false;
        if (id != null ? !id.equals(kpiPoint.id) : kpiPoint.id != null) return false;
        if (title != null ? !title.equals(kpiPoint.title) : kpiPoint.title != null) return false;
        if (sectionId != null ? !sectionId.equals(kpiPoint.sectionId) : kpiPoint.sectionId != null)
            return false;
        return repid != null ? repid.equals(kpiPoint.repid) : kpiPoint.repid == null;

    }

    @Override
    public int hashCode() {
        // Starts from the id hash and folds in title, index, sectionId and repid with multiplier
        // 31, with a null adding 0. Example: all strings null and index 2 give 0, 0, 2, 62, then
        // 1922.
        int result = id != null ? id.hashCode() : 0;
        result = 31 * result + (title != null ? title.hashCode() : 0);
        result = 31 * result + index;
        result = 31 * result + (sectionId != null ? sectionId.hashCode() : 0);
        result = 31 * result + (repid != null ? repid.hashCode() : 0);
        return result;
    }
}
