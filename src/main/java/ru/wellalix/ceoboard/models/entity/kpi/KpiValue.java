/*
 * Holds one numeric point of a KPI series, parsed from JSON with id, index and value and saved as
 * a row of kpi_values keyed by id. seriesId, sectionId and repid have no serialized-name
 * annotation and are stored as plain columns next to it. equals and hashCode use all six fields,
 * comparing and hashing the double by its bits so the two stay consistent.
 */
package ru.wellalix.ceoboard.models.entity.kpi;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
@DatabaseTable(tableName = "kpi_values")
public class KpiValue implements Serializable {
    public static final String MONITOR_ID_PREFIX = "monitor";

    @SerializedName("id")
    @DatabaseField(id = true)
    private String id;

    @SerializedName("index")
    @DatabaseField
    private int index;

    /**
     * A primitive double, so a value missing from JSON reads as 0.0 rather than null. NaN can
     * still arrive, which is why KpiSeries.updateSumValue checks for it.
     */
    @SerializedName("value")
    @DatabaseField
    private double value;

    @DatabaseField
    private String seriesId;

    @DatabaseField
    private String sectionId;

    @DatabaseField
    private String repid;

    public String getSectionId() {
        return sectionId;
    }

    public void setSectionId(String sectionId) {
        this.sectionId = sectionId;
    }

    public String getSeriesId() {
        return seriesId;
    }

    public void setSeriesId(String seriesId) {
        this.seriesId = seriesId;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public double getValue() {
        return value;
    }

    public void setValue(double value) {
        this.value = value;
    }

    public void setRepid(String repid) {
        this.repid = repid;
    }

    public String getRepid() {
        return repid;
    }

    @Override
    public String toString() {
        // Leaves out repid and prints index inside quotes.
        return "KpiValue2{" +
                "sectionId='" + sectionId + '\'' +
                ", seriesId='" + seriesId + '\'' +
                ", id='" + id + '\'' +
                ", index='" + index + '\'' +
                ", value=" + value +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        KpiValue kpiValue = (KpiValue) o;

        if (index != kpiValue.index) return false;
        // Double.compare is used instead of ==, so NaN equals NaN and 0.0 differs from -0.0. This
        // matches the bit-based hash below.
        if (Double.compare(kpiValue.value, value) != 0) return false;
        if (sectionId != null ? !sectionId.equals(kpiValue.sectionId) : kpiValue.sectionId != null)
            return false;
        if (seriesId != null ? !seriesId.equals(kpiValue.seriesId) : kpiValue.seriesId != null)
            return false;
        if (id != null ? !id.equals(kpiValue.id) : kpiValue.id != null) return false;
        return repid != null ? repid.equals(kpiValue.repid) : kpiValue.repid == null;

    }

    @Override
    public int hashCode() {
        int result;
        long temp;
        // The hash starts with sectionId while equals starts with index; the order changes only
        // the hash value, not the contract.
        result = sectionId != null ? sectionId.hashCode() : 0;
        result = 31 * result + (seriesId != null ? seriesId.hashCode() : 0);
        result = 31 * result + (id != null ? id.hashCode() : 0);
        result = 31 * result + index;
        // The 64 bits are folded to an int by XOR of the high and low halves, as Double.hashCode
        // does. For example, 1.0 has bits 0x3FF0000000000000, which gives 0x3FF00000.
        temp = Double.doubleToLongBits(value);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        result = 31 * result + (repid != null ? repid.hashCode() : 0);
        return result;
    }
}
