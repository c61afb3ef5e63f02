/*
 * Describes one chapter of a rating report: its titles, unit, current and previous sums, two
 * deviations, a position, three norm strings and a list of RatingValues. Both Jackson and Gson can
 * read it from JSON, each renaming name, deviation_abs and deviation_rel the same way. ORMLite
 * stores it in rating_chapters keyed by id. The norms are stored as strings and become numbers
 * only when read, through getValue. equals and hashCode compare every field except id, so two
 * chapters with different ids but identical content count as equal.
 */
package ru.wellalix.ceoboard.models.entity.rating;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.List;

/**
 * ignoreUnknown makes Jackson skip JSON keys that have no matching property instead of throwing.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@DatabaseTable(tableName = "rating_chapters")
public class RatingChapter implements Serializable {
    /**
     * Possible strings for result; the result field itself keeps whatever string arrives and is
     * returned raw.
     */
    public static final String RESULT_GOOD = "good";
    public static final String RESULT_BAD = "bad";

    @DatabaseField(id = true)
    private String id;
    @JsonProperty("name")
    @SerializedName("name")
    @DatabaseField
    private String title;
    /**
     * Fields with underscores already match the JSON key spelling, and ORMLite uses the field name
     * as the column name, so they need no renaming annotation.
     */
    @DatabaseField
    private String title_previous;
    @DatabaseField
    private String title_current;
    @DatabaseField
    private String unit;
    @DatabaseField
    private String result;
    @DatabaseField
    private double sum_current;
    @DatabaseField
    private double sum_previous;
    @DatabaseField
    @JsonProperty("deviation_abs")
    @SerializedName("deviation_abs")
    private double deviationAbs;
    @DatabaseField
    @JsonProperty("deviation_rel")
    @SerializedName("deviation_rel")
    private double deviationRel;
    @DatabaseField
    private double position;
    /**
     * Norms stay as the raw strings from JSON. getNorm1 to getNorm3 parse them on every call, so a
     * malformed norm is reparsed and its stack trace printed each time it is read.
     */
    @DatabaseField
    private String norm1;
    @DatabaseField
    private String norm2;
    @DatabaseField
    private String norm3;
    @DatabaseField
    private String repid;

    /**
     * Not a column, so a chapter loaded from ORMLite has null here; the list still takes part in
     * equals, hashCode and toString.
     */
    private List<RatingValues> values;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public String getTitle_previous() {
        return title_previous;
    }

    public String getTitle_current() {
        return title_current;
    }

    public String getUnit() {
        return unit;
    }

    public String getResult() {
        return result;
    }

    public double getSum_current() {
        return sum_current;
    }

    public double getSum_previous() {
        return sum_previous;
    }

    public double getPosition() {
        return position;
    }

    /**
     * Returns 0 when norm1 is null, empty, a single space or unparsable.
     */
    public double getNorm1() {
        return getValue(norm1);
    }

    public double getNorm2() {
        return getValue(norm2);
    }

    public double getNorm3() {
        return getValue(norm3);
    }

    public void setRepid(String repid) {
        this.repid = repid;
    }

    public String getRepid() {
        return repid;
    }

    public double getDeviationAbs() {
        return deviationAbs;
    }

    public void setDeviationAbs(double deviationAbs) {
        this.deviationAbs = deviationAbs;
    }

    public double getDeviationRel() {
        return deviationRel;
    }

    public void setDeviationRel(double deviationRel) {
        this.deviationRel = deviationRel;
    }

    public List<RatingValues> getValues() {
        return values;
    }

    @Override
    public String toString() {
        // Appending values calls toString on every RatingValues in the list.
        return "RatingChapter{" +
                "id='" + id + '\'' +
                ", title='" + title + '\'' +
                ", title_previous='" + title_previous + '\'' +
                ", title_current='" + title_current + '\'' +
                ", unit='" + unit + '\'' +
                ", result='" + result + '\'' +
                ", sum_current=" + sum_current +
                ", sum_previous=" + sum_previous +
                ", deviationAbs=" + deviationAbs +
                ", deviationRel=" + deviationRel +
                ", position=" + position +
                ", norm1='" + norm1 + '\'' +
                ", norm2='" + norm2 + '\'' +
                ", norm3='" + norm3 + '\'' +
                ", repid='" + repid + '\'' +
                ", values=" + values +
                '}';
    }

    /**
     * Parses a norm string. For example, "12.5" gives 12.5, "" or " " gives 0, and "abc" prints a
     * stack trace and gives 0. A null stringValue gives 0.
     */
    private double getValue(String stringValue) {
        // The starting 0 is also the fallback: if parseDouble throws, value is never reassigned
        // and 0 is returned.
        double value = 0;
        // Only the exact one-space string is caught here. Double.parseDouble trims whitespace, so
        // " 3 " parses to 3.0, while "  " trims to empty, throws, and falls back to 0 with a stack
        // trace.
        if (stringValue == null || stringValue.isEmpty() || stringValue.equals(" ")) {
            value = 0;
        } else {
            try {
                value = Double.parseDouble(stringValue);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return value;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Because the classes must match exactly, an instance of a subclass never equals a
        // RatingChapter, even when all fields match.
        if (o == null || getClass() != o.getClass()) return false;

        RatingChapter that = (RatingChapter) o;

        // Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0, which keeps
        // equals in step with the doubleToLongBits hashing.
        if (Double.compare(that.sum_current, sum_current) != 0) return false;
        if (Double.compare(that.sum_previous, sum_previous) != 0) return false;
        if (Double.compare(that.deviationAbs, deviationAbs) != 0) return false;
        if (Double.compare(that.deviationRel, deviationRel) != 0) return false;
        if (Double.compare(that.position, position) != 0) return false;
        if (title != null ? !title.equals(that.title) : that.title != null) return false;
        if (title_previous != null ? !title_previous.equals(that.title_previous) : that.title_previous != null)
            return false;
        if (title_current != null ? !title_current.equals(that.title_current) : that.title_current != null)
            return false;
        if (unit != null ? !unit.equals(that.unit) : that.unit != null) return false;
        if (result != null ? !result.equals(that.result) : that.result != null) return false;
        if (norm1 != null ? !norm1.equals(that.norm1) : that.norm1 != null) return false;
        if (norm2 != null ? !norm2.equals(that.norm2) : that.norm2 != null) return false;
        if (norm3 != null ? !norm3.equals(that.norm3) : that.norm3 != null) return false;
        if (repid != null ? !repid.equals(that.repid) : that.repid != null) return false;
        // List.equals compares the rows pairwise through RatingValues.equals, which itself ignores
        // each row's id and result.
        return values != null ? values.equals(that.values) : that.values == null;

    }

    @Override
    public int hashCode() {
        // Named result1 so it does not shadow the result field, which is hashed a few steps below.
        int result1;
        long temp;
        // id is left out of the hash just as it is left out of equals, so equal chapters always
        // produce the same hash.
        result1 = title != null ? title.hashCode() : 0;
        result1 = 31 * result1 + (title_previous != null ? title_previous.hashCode() : 0);
        result1 = 31 * result1 + (title_current != null ? title_current.hashCode() : 0);
        result1 = 31 * result1 + (unit != null ? unit.hashCode() : 0);
        result1 = 31 * result1 + (result != null ? result.hashCode() : 0);
        temp = Double.doubleToLongBits(sum_current);
        // Folds the 64-bit pattern into 32 bits by XORing its high and low halves; for 1.0, the
        // bits 0x3FF0000000000000 give 0x3FF00000.
        result1 = 31 * result1 + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(sum_previous);
        result1 = 31 * result1 + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(deviationAbs);
        result1 = 31 * result1 + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(deviationRel);
        result1 = 31 * result1 + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(position);
        result1 = 31 * result1 + (int) (temp ^ (temp >>> 32));
        result1 = 31 * result1 + (norm1 != null ? norm1.hashCode() : 0);
        result1 = 31 * result1 + (norm2 != null ? norm2.hashCode() : 0);
        result1 = 31 * result1 + (norm3 != null ? norm3.hashCode() : 0);
        result1 = 31 * result1 + (repid != null ? repid.hashCode() : 0);
        // values.hashCode combines the hash of each row, so a change to any row's compared fields
        // changes the chapter hash.
        result1 = 31 * result1 + (values != null ? values.hashCode() : 0);
        return result1;
    }
}
