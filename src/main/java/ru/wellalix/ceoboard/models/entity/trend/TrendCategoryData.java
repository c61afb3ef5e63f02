/*
 * One data series of a trend category: a title, a sum flag and up to five point lists, one per
 * time granularity. The JSON creator first gives the series a random id. It then walks each list
 * and gives every point that id plus the type constant for its list. The points can then be stored
 * in their own table and regrouped by trendCategoryDataId and type. trendCategoryId is filled in
 * by the owning TrendCategory, and Jackson sets title after the creator runs.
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
@DatabaseTable(tableName = "trend_category_data")
public class TrendCategoryData {
    /**
     * Primary key generated in the creator. setTrendCategoryDataId replaces it without touching
     * points already stamped with the old value.
     */
    @DatabaseField(id = true)
    private String trendCategoryDataId;

    @DatabaseField
    private String trendCategoryId;

    @DatabaseField
    @JsonProperty("title")
    private String title;

    /**
     * Stored as a boolean column; JSON carries it as the integer is_sum, which the creator
     * converts.
     */
    @DatabaseField
    private boolean isSum;

    /**
     * None of the five lists is a column; their points are persisted separately and told apart by
     * type.
     */
    @JsonProperty("days")
    private List<TrendCategoryDataPoint> days;

    @JsonProperty("weeks")
    private List<TrendCategoryDataPoint> weeks;

    @JsonProperty("months")
    private List<TrendCategoryDataPoint> months;

    @JsonProperty("quarters")
    private List<TrendCategoryDataPoint> quarters;

    @JsonProperty("years")
    private List<TrendCategoryDataPoint> years;

    /**
     * Takes is_sum as an int and the five lists as parameters, so the points can be stamped before
     * the fields are assigned.
     */
    @JsonCreator
    TrendCategoryData (@JsonProperty("is_sum") int isSum,
                       @JsonProperty("days") List<TrendCategoryDataPoint> days,
                       @JsonProperty("weeks") List<TrendCategoryDataPoint> weeks,
                       @JsonProperty("months") List<TrendCategoryDataPoint> months,
                       @JsonProperty("quarters") List<TrendCategoryDataPoint> quarters,
                       @JsonProperty("years") List<TrendCategoryDataPoint> years) {

        // Only 1 counts as true: is_sum 1 gives true, while 0 or 2 give false.
        this.isSum = (isSum == 1);
        // Generated before the loops because each point copies it.
        this.trendCategoryDataId = UUID.randomUUID().toString();

        // Each list is optional; a null list is skipped and kept as null. The same steps repeat
        // for weeks, months, quarters and years, each with its own type constant.
        if (days != null) {
            for (TrendCategoryDataPoint trendCategoryDataPoint : days) {
                trendCategoryDataPoint.setTrendCategoryDataId(this.trendCategoryDataId);
                // The type comes from which list held the point, overwriting any earlier value;
                // for example, a point under days gets TYPE_DAYS, which is 1.
                trendCategoryDataPoint.setType(TrendCategoryDataPoint.TYPE_DAYS);
            }
        }

        if (weeks != null) {
            for (TrendCategoryDataPoint trendCategoryDataPoint : weeks) {
                trendCategoryDataPoint.setTrendCategoryDataId(this.trendCategoryDataId);
                trendCategoryDataPoint.setType(TrendCategoryDataPoint.TYPE_WEEKS);
            }
        }

        if (months != null) {
            for (TrendCategoryDataPoint trendCategoryDataPoint : months) {
                trendCategoryDataPoint.setTrendCategoryDataId(this.trendCategoryDataId);
                trendCategoryDataPoint.setType(TrendCategoryDataPoint.TYPE_MONTHS);
            }
        }

        if (quarters != null) {
            for (TrendCategoryDataPoint trendCategoryDataPoint : quarters) {
                trendCategoryDataPoint.setTrendCategoryDataId(this.trendCategoryDataId);
                trendCategoryDataPoint.setType(TrendCategoryDataPoint.TYPE_QUARTERS);
            }
        }

        if (years != null) {
            for (TrendCategoryDataPoint trendCategoryDataPoint : years) {
                trendCategoryDataPoint.setTrendCategoryDataId(this.trendCategoryDataId);
                trendCategoryDataPoint.setType(TrendCategoryDataPoint.TYPE_YEARS);
            }
        }

        // Lists are kept as given, so the getters return the same point objects stamped above.
        this.days = days;
        this.weeks = weeks;
        this.months = months;
        this.quarters = quarters;
        this.years = years;
    }

    /**
     * No-argument constructor for ORMLite; the lists stay null until their setters are called.
     */
    TrendCategoryData() {
    }

    public String getTrendCategoryDataId() {
        return trendCategoryDataId;
    }

    public void setTrendCategoryDataId(String trendCategoryDataId) {
        this.trendCategoryDataId = trendCategoryDataId;
    }

    public String getTrendCategoryId() {
        return trendCategoryId;
    }

    public void setTrendCategoryId(String trendCategoryId) {
        this.trendCategoryId = trendCategoryId;
    }

    public boolean isSum() {
        return isSum;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<TrendCategoryDataPoint> getDays() {
        return days;
    }

    public void setDays(List<TrendCategoryDataPoint> days) {
        this.days = days;
    }

    public List<TrendCategoryDataPoint> getWeeks() {
        return weeks;
    }

    public void setWeeks(List<TrendCategoryDataPoint> weeks) {
        this.weeks = weeks;
    }

    public List<TrendCategoryDataPoint> getMonths() {
        return months;
    }

    public void setMonths(List<TrendCategoryDataPoint> months) {
        this.months = months;
    }

    public List<TrendCategoryDataPoint> getQuarters() {
        return quarters;
    }

    public void setQuarters(List<TrendCategoryDataPoint> quarters) {
        this.quarters = quarters;
    }

    public List<TrendCategoryDataPoint> getYears() {
        return years;
    }

    public void setYears(List<TrendCategoryDataPoint> years) {
        this.years = years;
    }

    /**
     * Compares title, sum flag and all five lists by content, ignoring both ids.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        TrendCategoryData that = (TrendCategoryData) o;

        if (isSum != that.isSum) return false;
        if (title != null ? !title.equals(that.title) : that.title != null) return false;
        if (days != null ? !days.equals(that.days) : that.days != null) return false;
        if (weeks != null ? !weeks.equals(that.weeks) : that.weeks != null) return false;
        if (months != null ? !months.equals(that.months) : that.months != null) return false;
        if (quarters != null ? !quarters.equals(that.quarters) : that.quarters != null) return false;
        return years != null ? years.equals(that.years) : that.years == null;

    }

    /**
     * Hashes the same fields as equals, keeping the two consistent.
     */
    @Override
    public int hashCode() {
        int result = title != null ? title.hashCode() : 0;
        result = 31 * result + (isSum ? 1 : 0);
        result = 31 * result + (days != null ? days.hashCode() : 0);
        result = 31 * result + (weeks != null ? weeks.hashCode() : 0);
        result = 31 * result + (months != null ? months.hashCode() : 0);
        result = 31 * result + (quarters != null ? quarters.hashCode() : 0);
        result = 31 * result + (years != null ? years.hashCode() : 0);
        return result;
    }
}
