/*
 * Describes one chart section and decides whether it has anything to draw. Its scalar fields are
 * columns of kpi_sections. points and seriesList come from JSON or from their setters, and may be
 * null. hasData walks the series and their KpiValue entries, skips null entries, and stops at the
 * first value that is a number. equals compares every field, both lists included, while hashCode
 * mixes only a subset, so equal sections still hash alike.
 */
package ru.wellalix.ceoboard.models.entity.kpi;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * A chart of a KPI chapter, of a dashboard report or of a monitor report preview. Parsed by Gson
 * (dashboard) and Jackson (KPI, monitor), so JSON names are given for both. Points and series
 * have no columns here; their rows carry this section's id as sectionId.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@DatabaseTable(tableName = "kpi_sections")
public class KpiSection implements Serializable {

    /**
     * The chart types the app can draw. Sections of other types are not read from the database.
     */
    public static final Collection<String> SUPPORTED_TYPES = Collections.unmodifiableSet(
            new LinkedHashSet<>(Arrays.asList(
                    "bar", "combined", "bar_stacked", "horizontal_bar", "horizontal_bar_stacked",
                    "line", "area", "pie", "control_stack", "compare", "speedometer", "table")));

    // Primary key. A monitor preview rewrites it to repid + id.
    @SerializedName("id")
    @DatabaseField(id = true)
    private String id;

    @DatabaseField
    private String repid;

    @DatabaseField
    private String chapterId;

    @SerializedName("index")
    @DatabaseField
    private int index;

    // One of SUPPORTED_TYPES for a drawable chart.
    @SerializedName("type")
    @DatabaseField
    private String type;

    @SerializedName("title")
    @DatabaseField
    private String title;

    @SerializedName("unit")
    @DatabaseField
    private String unit;

    @SerializedName("period")
    @DatabaseField
    private String period;

    // "good", "bad" or null.
    @SerializedName("result")
    @DatabaseField
    private String result;

    // 0 when the section has no total.
    @SerializedName("total")
    @DatabaseField
    private double total;

    @JsonProperty("total_description")
    @SerializedName("total_description")
    @DatabaseField
    private String totalDescription;

    @JsonProperty("x_title")
    @SerializedName("x_title")
    @DatabaseField
    private String xTitle;

    @JsonProperty("chapter_title")
    @SerializedName("chapter_title")
    @DatabaseField
    private String chapterTitle;

    // The fields from here down have no columns.
    @JsonProperty("points")
    @SerializedName("points")
    private List<KpiPoint> points;

    @JsonProperty("series")
    @SerializedName("series")
    private List<KpiSeries> seriesList;

    public String getId() {
        return id;
    }

    /**
     * equals and hashCode use id, so a section changed here after being put in a hash set or map
     * is not found there under its old key.
     */
    public void setId(String id) {
        this.id = id;
    }

    public String getRepid() {
        return repid;
    }

    public void setRepid(String repid) {
        this.repid = repid;
    }

    public String getChapterId() {
        return chapterId;
    }

    public void setChapterId(String chapterId) {
        this.chapterId = chapterId;
    }

    public int getIndex() {
        return index;
    }

    public String getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getUnit() {
        return unit;
    }

    public String getPeriod() {
        return period;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public double getTotal() {
        return total;
    }

    public String getTotalDescription() {
        return totalDescription;
    }

    /**
     * Gives the getter the same JSON key as the field, so serialisation writes the value as
     * "x_title".
     */
    @JsonProperty("x_title")
    public String getxTitle() {
        return xTitle;
    }

    public String getChapterTitle() {
        return chapterTitle;
    }

    /**
     * Null when the JSON had no "points" key, or when the section was read from the table and no
     * points were attached, since the field has no column and no initial value.
     */
    public List<KpiPoint> getPoints() {
        return points;
    }

    public void setPoints(List<KpiPoint> points) {
        this.points = points;
    }

    public List<KpiSeries> getSeriesList() {
        return seriesList;
    }

    public void setSeriesList(List<KpiSeries> seriesList) {
        this.seriesList = seriesList;
    }

    /**
     * True when at least one series has a value that is a number (not NaN), so there is
     * something to draw.
     */
    public boolean hasData() {
        // A section with no series list has nothing to draw, for example one read from the table
        // before its series are attached.
        if (seriesList == null) {
            return false;
        }
        // Series are scanned in order, and the method returns on the first usable value. For
        // values [NaN, NaN] in one series and [NaN, 4.0] in the next it returns true at 4.0, while
        // a section whose values are all NaN gives false.
        for (KpiSeries series : seriesList) {
            // A null series, or one without values, is skipped rather than ending the scan.
            if (series == null || series.getValues() == null) {
                continue;
            }
            for (KpiValue value : series.getValues()) {
                // NaN is tested with Double.isNaN because NaN never equals itself, so a comparison
                // with == would not find it.
                if (value != null && !Double.isNaN(value.getValue())) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        KpiSection that = (KpiSection) o;

        if (index != that.index) return false;
        // Double.compare treats two NaN totals as equal and tells 0.0 from -0.0, which matches the
        // bits of total hashed in hashCode.
        if (Double.compare(that.total, total) != 0) return false;
        if (id != null ? !id.equals(that.id) : that.id != null) return false;
        if (repid != null ? !repid.equals(that.repid) : that.repid != null) return false;
        if (chapterId != null ? !chapterId.equals(that.chapterId) : that.chapterId != null) return false;
        if (type != null ? !type.equals(that.type) : that.type != null) return false;
        if (title != null ? !title.equals(that.title) : that.title != null) return false;
        if (unit != null ? !unit.equals(that.unit) : that.unit != null) return false;
        if (period != null ? !period.equals(that.period) : that.period != null) return false;
        if (result != null ? !result.equals(that.result) : that.result != null) return false;
        if (totalDescription != null ? !totalDescription.equals(that.totalDescription) : that.totalDescription != null)
            return false;
        if (xTitle != null ? !xTitle.equals(that.xTitle) : that.xTitle != null) return false;
        if (chapterTitle != null ? !chapterTitle.equals(that.chapterTitle) : that.chapterTitle != null)
            return false;
        // List.equals compares element by element in order, using the elements' own equals, so the
        // order of points and series matters.
        if (points != null ? !points.equals(that.points) : that.points != null) return false;
        return seriesList != null ? seriesList.equals(that.seriesList) : that.seriesList == null;
    }

    @Override
    public int hashCode() {
        // Named result1 because result is already a field of this class.
        int result1;
        long temp;
        result1 = id != null ? id.hashCode() : 0;
        result1 = 31 * result1 + (repid != null ? repid.hashCode() : 0);
        result1 = 31 * result1 + (chapterId != null ? chapterId.hashCode() : 0);
        // Only id, repid, chapterId, index, type, title, result, total and both lists feed the
        // hash. unit, period, totalDescription, xTitle and chapterTitle are left out, which is
        // allowed because sections that are equal still share every input used here.
        result1 = 31 * result1 + index;
        result1 = 31 * result1 + (type != null ? type.hashCode() : 0);
        result1 = 31 * result1 + (title != null ? title.hashCode() : 0);
        result1 = 31 * result1 + (result != null ? result.hashCode() : 0);
        // The long bits of total are folded into an int by XOR of the high and low halves, the
        // same way Double.hashCode does it.
        temp = Double.doubleToLongBits(total);
        result1 = 31 * result1 + (int) (temp ^ (temp >>> 32));
        result1 = 31 * result1 + (points != null ? points.hashCode() : 0);
        result1 = 31 * result1 + (seriesList != null ? seriesList.hashCode() : 0);
        return result1;
    }
}
