/*
 * Models one data series of a KPI report: it is parsed from JSON with its points, saved as a row
 * of kpi_series, and fed to pie charts through PieDataProvider. For a pie, updateSumValue takes
 * the first point's value as the slice size, and percentValue is set by the caller. copy and
 * addData let a caller build a combined series by copying one series and appending points from
 * others. compareTo puts bar series ahead of all other types.
 */
package ru.wellalix.ceoboard.models.entity.kpi;

import android.graphics.Color;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import ru.wellalix.ceoboard.models.entity.PieDataProvider;

@JsonIgnoreProperties(ignoreUnknown = true)@DatabaseTable(tableName = "kpi_series")
public class KpiSeries implements Comparable<KpiSeries>, Serializable, PieDataProvider {

    public static final String MONITOR_ID_PREFIX = "monitor";
    /**
     * Only TYPE_BAR is tested in compareTo, so any other type, TYPE_LINE included, sorts as
     * non-bar.
     */
    public static final String TYPE_BAR = "bar";
    public static final String TYPE_LINE = "line";
    public static final String DEFAULT_COLOR = "#9A9A9A";

    @SerializedName("id")
    @DatabaseField(id = true)
    private String id;

    @SerializedName("title")
    @DatabaseField
    private String title;

    @SerializedName("type")
    @DatabaseField
    private String type;

    @SerializedName("color")
    @DatabaseField
    private String color;

    @SerializedName("index")
    @DatabaseField
    private int index;

    @DatabaseField
    @JsonProperty("is_in_sparkline")
    @SerializedName("is_in_sparkline")
    private boolean isInSparkline;

    /**
     * A boxed Double, so a total missing from JSON stays null rather than 0.
     */
    @SerializedName("total")
    @DatabaseField
    private Double total;

    @JsonProperty("total_description")
    @SerializedName("total_description")
    @DatabaseField
    private String totalDescription;

    /**
     * No DatabaseField, so points are not part of the kpi_series row; KpiValue keeps its own
     * seriesId column.
     */
    @JsonProperty("points")
    @SerializedName("points")
    private List<KpiValue> values;

    @DatabaseField
    private String repid;

    @DatabaseField
    private String sectionId;

    /**
     * Chart figures that are not stored in the table. sumValue changes only through
     * updateSumValue, and percentValue only through its setter.
     */
    private double sumValue;
    private double percentValue;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @Override
    public String getTitle() {
        return title;
    }

    /**
     * A null, empty or unparsable color (such as "red1") gives DEFAULT_COLOR "#9A9A9A".
     */
    @Override
    public int getIntColor() {
        if (color == null || color.isEmpty()) {
            return Color.parseColor(DEFAULT_COLOR);
        }
        try {
            // parseColor returns a packed ARGB int, so a #RRGGBB string such as "#9A9A9A" gets
            // full alpha, 0xFF9A9A9A.
            return Color.parseColor(color);
        } catch (IllegalArgumentException e) {
            return Color.parseColor(DEFAULT_COLOR);
        }
    }

    @Override
    public double getSumValue() {
        return sumValue;
    }

    @Override
    public double getPercentValue() {
        return percentValue;
    }

    @Override
    public PieDataProvider copy() {
        // The copy keeps only title, color and percentValue. id, type, index, total and links stay
        // unset, and sumValue stays 0 until updateSumValue runs on the copy.
        KpiSeries kpiSeries = new KpiSeries();
        kpiSeries.setTitle(title);
        kpiSeries.setColor(color);
        kpiSeries.setPercentValue(percentValue);
        if (values != null) {
            // A new ArrayList holds the same KpiValue objects, so points appended to the copy do
            // not touch this series' list, but the value objects themselves are shared. With null
            // values, the copy's list stays null.
            List<KpiValue> copiedValues = new ArrayList<>();
            copiedValues.addAll(values);
            kpiSeries.setValues(copiedValues);
        }
        return kpiSeries;
    }

    @Override
    public void addData(PieDataProvider pieDataProvider) {
        // The cast throws ClassCastException for any other PieDataProvider. When the other series
        // has points, this series' list must be non-null, because getValues() is dereferenced to
        // append to it.
        KpiSeries kpiSeries = (KpiSeries) pieDataProvider;
        if (kpiSeries.getValues() != null && !kpiSeries.getValues().isEmpty()) {
            getValues().addAll(kpiSeries.getValues());
        }
    }

    @Override
    public void setPercentValue(double percentValue) {
        this.percentValue = percentValue;
    }

    @Override
    public void updateSumValue() {
        // Only the first point counts: points [5.0, 7.0] give sumValue 5.0, not 12, and points
        // appended by addData do not change it. A null or empty list, a null first point or a NaN
        // value all give 0.
        if (values != null && !values.isEmpty()) {
            KpiValue kpiValue = values.get(0);

            if (kpiValue != null && !Double.isNaN(kpiValue.getValue())) {
                sumValue = kpiValue.getValue();
            } else {
                sumValue = 0;
            }
        } else {
            sumValue = 0;
        }
    }

    @Override
    public void setTitle(String title) {
        this.title = title;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public boolean isInSparkline() {
        return isInSparkline;
    }

    public void setIsInSparkline(boolean isInSparkline) {
        this.isInSparkline = isInSparkline;
    }

    public Double getTotal() {
        return total;
    }

    public void setTotal(Double total) {
        this.total = total;
    }

    public String getTotalDescription() {
        return totalDescription;
    }

    public void setTotalDescription(String totalDescription) {
        this.totalDescription = totalDescription;
    }

    public List<KpiValue> getValues() {
        return values;
    }

    public void setValues(List<KpiValue> values) {
        this.values = values;
    }

    public String getRepid() {
        return repid;
    }

    public void setRepid(String repid) {
        this.repid = repid;
    }

    public String getSectionId() {
        return sectionId;
    }

    public void setSectionId(String sectionId) {
        this.sectionId = sectionId;
    }

    @Override
    public String toString() {
        return "KpiSeries2{" +
                "id='" + id + '\'' +
                ", title='" + title + '\'' +
                ", type='" + type + '\'' +
                ", color='" + color + '\'' +
                ", index=" + index +
                ", isInSparkline=" + isInSparkline +
                ", total=" + total +
                ", totalDescription='" + totalDescription + '\'' +
                ", values=" + values +
                ", repid='" + repid + '\'' +
                ", sectionId='" + sectionId + '\'' +
                '}';
    }

    // Bar series come first, then ascending index
    @Override
    public int compareTo(KpiSeries another) {
        // Both types must be non-null, because type.equals is called on each side.
        int result = 0;
        if (type.equals(TYPE_BAR) && !another.type.equals(TYPE_BAR))
            result = 1;
        else if (!type.equals(TYPE_BAR) && another.type.equals(TYPE_BAR))
            result = -1;
        else result = another.index - index;
        // The negation flips the inner result. Two line series with index 3 and 1 give 1 - 3 = -2,
        // returned as 2, so index 3 sorts after index 1. A bar compared with a line gives 1,
        // returned as -1, so the bar sorts first.
        return -result;
    }

    @Override
    public boolean equals(Object o) {
        // Compares every stored and parsed field, including the whole points list element by
        // element, but not sumValue or percentValue, so series that differ only in those chart
        // figures are equal.
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        KpiSeries kpiSeries = (KpiSeries) o;

        if (index != kpiSeries.index) return false;
        if (isInSparkline != kpiSeries.isInSparkline) return false;
        if (id != null ? !id.equals(kpiSeries.id) : kpiSeries.id != null) return false;
        if (title != null ? !title.equals(kpiSeries.title) : kpiSeries.title != null) return false;
        if (type != null ? !type.equals(kpiSeries.type) : kpiSeries.type != null) return false;
        if (color != null ? !color.equals(kpiSeries.color) : kpiSeries.color != null) return false;
        if (total != null ? !total.equals(kpiSeries.total) : kpiSeries.total != null) return false;
        if (totalDescription != null ? !totalDescription.equals(kpiSeries.totalDescription) : kpiSeries.totalDescription != null)
            return false;
        if (values != null ? !values.equals(kpiSeries.values) : kpiSeries.values != null)
            return false;
        if (repid != null ? !repid.equals(kpiSeries.repid) : kpiSeries.repid != null) return false;
        return sectionId != null ? sectionId.equals(kpiSeries.sectionId) : kpiSeries.sectionId == null;

    }

    @Override
    public int hashCode() {
        // Folds the same eleven fields that equals checks, with multiplier 31; a null adds 0 and
        // isInSparkline adds 1 or 0.
        int result = id != null ? id.hashCode() : 0;
        result = 31 * result + (title != null ? title.hashCode() : 0);
        result = 31 * result + (type != null ? type.hashCode() : 0);
        result = 31 * result + (color != null ? color.hashCode() : 0);
        result = 31 * result + index;
        result = 31 * result + (isInSparkline ? 1 : 0);
        result = 31 * result + (total != null ? total.hashCode() : 0);
        result = 31 * result + (totalDescription != null ? totalDescription.hashCode() : 0);
        result = 31 * result + (values != null ? values.hashCode() : 0);
        result = 31 * result + (repid != null ? repid.hashCode() : 0);
        result = 31 * result + (sectionId != null ? sectionId.hashCode() : 0);
        return result;
    }
}
