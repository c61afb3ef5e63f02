/*
 * Top of the trend hierarchy: a chart with id, update time, unit, title, deviation text and a list
 * of categories. Its JSON creator stores the id and hands it to every category as trendReportId.
 * That links categories back to the chart once each level is saved in its own ORMLite table.
 * Jackson fills the remaining annotated fields after the creator runs.
 */
package ru.wellalix.ceoboard.models.entity.trend;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
@DatabaseTable(tableName = "trend_chart")
public class TrendChart {
    /**
     * The server-given id is the primary key here, unlike the lower levels, whose ids are
     * generated locally.
     */
    @DatabaseField(id = true)
    @JsonProperty("id")
    private String id;

    /**
     * Stored as received, with no scaling, unlike TrendCategoryDataPoint dates.
     */
    @DatabaseField
    @JsonProperty("updated_at")
    private long updatedAt;

    @DatabaseField
    @JsonProperty("unit")
    private String unit;

    @DatabaseField
    @JsonProperty("title")
    private String title;

    @DatabaseField
    @JsonProperty("deviation_analysis")
    private String deviationAnalysis;

    /**
     * Not a column; categories live in trend_category and point back through trendReportId.
     */
    @JsonProperty("categories")
    private List<TrendCategory> categories;

    /**
     * Takes id and categories together so the id is known while the categories are linked; a null
     * list is left null.
     */
    @JsonCreator
    TrendChart(@JsonProperty("id") String id,
               @JsonProperty("categories") List<TrendCategory> categories) {
        this.id = id;
        this.categories = categories;
        if (categories != null) {
            for (TrendCategory trendCategory : categories) {
                trendCategory.setTrendReportId(id);
            }
        }
    }

    TrendChart() {
    }

    public String getId() {
        return id;
    }

    /**
     * Changes only this chart's id; categories keep the trendReportId they were given earlier.
     */
    public void setId(String id) {
        this.id = id;
    }

    public long getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(long updatedAt) {
        this.updatedAt = updatedAt;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDeviationAnalysis() {
        return deviationAnalysis;
    }

    public void setDeviationAnalysis(String deviationAnalysis) {
        this.deviationAnalysis = deviationAnalysis;
    }

    public List<TrendCategory> getCategories() {
        return categories;
    }

    public void setCategories(List<TrendCategory> categories) {
        this.categories = categories;
    }

    /**
     * Compares every field, including id and the category lists, which in turn compare by content.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        TrendChart that = (TrendChart) o;

        if (updatedAt != that.updatedAt) return false;
        if (id != null ? !id.equals(that.id) : that.id != null) return false;
        if (unit != null ? !unit.equals(that.unit) : that.unit != null) return false;
        if (title != null ? !title.equals(that.title) : that.title != null) return false;
        if (deviationAnalysis != null ? !deviationAnalysis.equals(that.deviationAnalysis) : that.deviationAnalysis != null)
            return false;
        return categories != null ? categories.equals(that.categories) : that.categories == null;

    }

    @Override
    public int hashCode() {
        int result = id != null ? id.hashCode() : 0;
        result = 31 * result + (int) (updatedAt ^ (updatedAt >>> 32));
        result = 31 * result + (unit != null ? unit.hashCode() : 0);
        result = 31 * result + (title != null ? title.hashCode() : 0);
        result = 31 * result + (deviationAnalysis != null ? deviationAnalysis.hashCode() : 0);
        result = 31 * result + (categories != null ? categories.hashCode() : 0);
        return result;
    }
}
