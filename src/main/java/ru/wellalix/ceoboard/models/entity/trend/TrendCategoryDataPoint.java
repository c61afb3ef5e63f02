/*
 * A single dated value in a trend series, tagged with its owning series id and a granularity type
 * from the constants below. The JSON creator scales the incoming date by 1000, while setDate
 * stores its argument unchanged. Jackson fills value through its annotated field after the
 * creator.
 */
package ru.wellalix.ceoboard.models.entity.trend;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@JsonIgnoreProperties(ignoreUnknown = true)
@DatabaseTable(tableName = "trend_category_data_point")
public class TrendCategoryDataPoint {
    /**
     * Granularity codes, written by TrendCategoryData according to which list a point arrived in.
     */
    public static final int TYPE_DAYS = 1;
    public static final int TYPE_WEEKS = 2;
    public static final int TYPE_MONTHS = 3;
    public static final int TYPE_QUARTERS = 4;
    public static final int TYPE_YEARS = 5;

    @DatabaseField
    private String trendCategoryDataId;

    @DatabaseField
    private int type;

    @JsonProperty("date")
    @DatabaseField
    private long date;

    @JsonProperty("value")
    @DatabaseField
    private double value;

    @JsonCreator
    public TrendCategoryDataPoint(@JsonProperty("date") long date) {
        // For example, a JSON date of 1500 is stored as 1500000.
        this.date = date * 1000;
    }

    public TrendCategoryDataPoint() {
    }

    public String getTrendCategoryDataId() {
        return trendCategoryDataId;
    }

    public void setTrendCategoryDataId(String trendCategoryDataId) {
        this.trendCategoryDataId = trendCategoryDataId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public double getValue() {
        return value;
    }

    public void setValue(double value) {
        this.value = value;
    }

    /**
     * Equality covers type, date and value but not the owning series id. Double.compare treats NaN
     * as equal to itself.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        TrendCategoryDataPoint that = (TrendCategoryDataPoint) o;

        if (type != that.type) return false;
        if (date != that.date) return false;
        return Double.compare(that.value, value) == 0;

    }

    @Override
    public int hashCode() {
        int result = type;
        // Folds the 64-bit date into 32 bits by XOR of its two halves. value is folded the same
        // way from its bit pattern, which matches the Double.compare check in equals.
        result = 31 * result + (int) (date ^ (date >>> 32));
        long temp = Double.doubleToLongBits(value);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        return result;
    }
}
