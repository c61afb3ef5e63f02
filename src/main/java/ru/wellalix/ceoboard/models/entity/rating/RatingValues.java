/*
 * Represents one row of rating values: a scale title with current and previous values and
 * positions, two deviations, an index and a result flag. Gson fills it from snake_case keys
 * through @SerializedName, while the only Jackson annotation here tells Jackson to skip unknown
 * keys. ORMLite stores it in rating_values keyed by id. chapter and repid are plain string
 * references. equals and hashCode compare every field except id and result.
 */
package ru.wellalix.ceoboard.models.entity.rating;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@JsonIgnoreProperties(ignoreUnknown = true)
@DatabaseTable(tableName = "rating_values")
public class RatingValues {

    /**
     * result is stored as the raw string; getResult reduces it to whether that string equals
     * RESULT_GOOD.
     */
    private static final String RESULT_GOOD = "good";
    private static final String RESULT_BAD = "bad";

    /**
     * Primary key; Gson fills it only from a key spelled id, and setId lets callers assign it
     * directly.
     */
    @DatabaseField(id = true)
    private String id;
    @DatabaseField
    private String chapter;
    /**
     * The JSON title key lands in scale.
     */
    @SerializedName("title")
    @DatabaseField
    private String scale;
    @SerializedName("value_current")
    @DatabaseField
    private double valuenow;
    @SerializedName("value_previous")
    @DatabaseField
    private double valuelast;
    @SerializedName("position_current")
    @DatabaseField
    private double posnow;
    @SerializedName("position_previous")
    @DatabaseField
    private double poslast;
    /**
     * The two deviations come from the deviation_abs and deviation_rev keys.
     */
    @SerializedName("deviation_abs")
    @DatabaseField
    private double devabs;
    @SerializedName("deviation_rev")
    @DatabaseField
    private double devrev;
    @SerializedName("index")
    @DatabaseField
    private double index;
    @DatabaseField
    private String repid;
    @SerializedName("result")
    @DatabaseField
    private String result;

    public void setId(String id) {
        this.id = id;
    }

    public void setRepid(String repid) {
        this.repid = repid;
    }

    @Override
    public String toString() {
        // Prints every field except result.
        return "RatingValues{" +
                "id='" + id + '\'' +
                ", chapter='" + chapter + '\'' +
                ", scale='" + scale + '\'' +
                ", valuenow=" + valuenow +
                ", valuelast=" + valuelast +
                ", posnow=" + posnow +
                ", poslast=" + poslast +
                ", devabs=" + devabs +
                ", devrev=" + devrev +
                ", index=" + index +
                ", repid='" + repid + '\'' +
                '}';
    }

    public String getId() {
        return id;
    }

    public String getChapter() {
        return chapter;
    }

    public String getScale() {
        return scale;
    }

    public double getValuenow() {
        return valuenow;
    }

    public double getValuelast() {
        return valuelast;
    }

    public double getPosnow() {
        return posnow;
    }

    public double getPoslast() {
        return poslast;
    }

    public double getDevabs() {
        return devabs;
    }

    public double getDevrev() {
        return devrev;
    }

    public double getIndex() {
        return index;
    }

    public String getRepid() {
        return repid;
    }

    public void setChapter(String chapter) {
        this.chapter = chapter;
    }

    public void setScale(String scale) {
        this.scale = scale;
    }

    public void setValuenow(double valuenow) {
        this.valuenow = valuenow;
    }

    public void setValuelast(double valuelast) {
        this.valuelast = valuelast;
    }

    public void setPosnow(double posnow) {
        this.posnow = posnow;
    }

    public void setPoslast(double poslast) {
        this.poslast = poslast;
    }

    public void setDevabs(double devabs) {
        this.devabs = devabs;
    }

    public void setDevrev(double devrev) {
        this.devrev = devrev;
    }

    public void setIndex(double index) {
        this.index = index;
    }

    /**
     * Returns true only when result is exactly good; null, bad or any other string gives false,
     * and calling equals on the constant keeps a null result from throwing.
     */
    public boolean getResult() {
        return RESULT_GOOD.equals(result);
    }

    public void setResult(String result) {
        this.result = result;
    }

    @Override
    public boolean equals(Object o) {
        // Because the classes must match exactly, an instance of a subclass never equals a
        // RatingValues.
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        RatingValues that = (RatingValues) o;
        // Double.compare makes NaN equal to NaN and 0.0 different from -0.0, in step with the
        // doubleToLongBits hashing.
        if (Double.compare(that.valuenow, valuenow) != 0) return false;
        if (Double.compare(that.valuelast, valuelast) != 0) return false;
        if (Double.compare(that.posnow, posnow) != 0) return false;
        if (Double.compare(that.poslast, poslast) != 0) return false;
        if (Double.compare(that.devabs, devabs) != 0) return false;
        if (Double.compare(that.devrev, devrev) != 0) return false;
        if (Double.compare(that.index, index) != 0) return false;
        if (chapter != null ? !chapter.equals(that.chapter) : that.chapter != null) return false;
        if (scale != null ? !scale.equals(that.scale) : that.scale != null) return false;
        // id and result are not compared, so rows that differ only in those fields are equal.
        return repid != null ? repid.equals(that.repid) : that.repid == null;
    }

    @Override
    public int hashCode() {
        // Named result1 to avoid shadowing the result field. The hash skips id and result just as
        // equals does, so equal rows always hash alike.
        int result1;
        long temp;
        result1 = chapter != null ? chapter.hashCode() : 0;
        result1 = 31 * result1 + (scale != null ? scale.hashCode() : 0);
        temp = Double.doubleToLongBits(valuenow);
        // Each double is folded from 64 to 32 bits by XORing its two halves; for 2.0, the bits
        // 0x4000000000000000 give 0x40000000.
        result1 = 31 * result1 + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(valuelast);
        result1 = 31 * result1 + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(posnow);
        result1 = 31 * result1 + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(poslast);
        result1 = 31 * result1 + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(devabs);
        result1 = 31 * result1 + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(devrev);
        result1 = 31 * result1 + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(index);
        result1 = 31 * result1 + (int) (temp ^ (temp >>> 32));
        result1 = 31 * result1 + (repid != null ? repid.hashCode() : 0);
        return result1;
    }

}
