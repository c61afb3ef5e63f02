/*
 * One titled category of a trend report, holding a list of data series. The JSON creator gives
 * each new category a random id and stamps it on every series, while TrendChart sets
 * trendReportId. This lets the three levels be stored in separate ORMLite tables and linked back
 * by id.
 */
package ru.wellalix.ceoboard.models.entity.trend;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.List;
import java.util.UUID;

@JsonIgnoreProperties(ignoreUnknown = true)
@DatabaseTable(tableName = "trend_category")
public class TrendCategory {
    /**
     * Generated in the JSON creator, so parsing the same payload twice gives different ids.
     */
    @DatabaseField(id = true)
    private String trendCategoryId;

    @DatabaseField
    private String trendReportId;

    @DatabaseField
    @JsonProperty("title")
    private String title;

    /**
     * Not a column; the series are persisted in their own table and linked through
     * trendCategoryId.
     */
    @JsonProperty("data")
    private List<TrendCategoryData> data;

    @JsonCreator
    TrendCategory (@JsonProperty("data") List<TrendCategoryData> data) {
        // The id must exist before the loop, since each series copies it.
        this.trendCategoryId = UUID.randomUUID().toString();

        // A null list stays null and no ids are stamped.
        if (data != null) {
            for (TrendCategoryData trendCategoryData: data) {
                trendCategoryData.setTrendCategoryId(this.trendCategoryId);
            }
            this.data = data;
        }
    }

    /**
     * No-argument constructor for ORMLite; it leaves every field unset.
     */
    TrendCategory() {
    }

    public String getTrendCategoryId() {
        return trendCategoryId;
    }

    public void setTrendCategoryId(String trendCategoryId) {
        this.trendCategoryId = trendCategoryId;
    }

    public String getTrendReportId() {
        return trendReportId;
    }

    public void setTrendReportId(String trendReportId) {
        this.trendReportId = trendReportId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<TrendCategoryData> getData() {
        return data;
    }

    public void setData(List<TrendCategoryData> data) {
        this.data = data;
    }

    /**
     * Compares only title and data, leaving out both ids, so two separately parsed copies of the
     * same JSON are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        TrendCategory that = (TrendCategory) o;

        if (title != null ? !title.equals(that.title) : that.title != null) return false;
        return data != null ? data.equals(that.data) : that.data == null;

    }

    @Override
    public int hashCode() {
        int result = title != null ? title.hashCode() : 0;
        result = 31 * result + (data != null ? data.hashCode() : 0);
        return result;
    }
}
