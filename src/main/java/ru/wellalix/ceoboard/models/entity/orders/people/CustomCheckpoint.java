/*
 * Represents a dated checkpoint that is parsed from JSON, stored through ORMLite and passed
 * between Android components as a Parcelable. The JSON keys date and title land in deadline and
 * header. Equality and hashing rest on id alone, while ordering rests on deadline. Sorting and set
 * membership therefore use different fields.
 */
package ru.wellalix.ceoboard.models.entity.orders.people;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@JsonIgnoreProperties(ignoreUnknown = true)
@DatabaseTable
public class CustomCheckpoint implements Parcelable, Comparable<CustomCheckpoint> {

    /**
     * Not a database column, so it is null after loading from the table, where equals treats any
     * two such checkpoints as equal. It is written to the parcel.
     */
    private String id;
    @Expose(serialize = false, deserialize = false)
    @DatabaseField
    private String orderPeopleId;

    @DatabaseField
    @JsonProperty("date")
    @SerializedName("date")
    private long deadline;

    @DatabaseField
    @JsonProperty("title")
    @SerializedName("title")
    private String header;

    @DatabaseField
    private String description;

    public CustomCheckpoint() { }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. Changing one order without
     * the other shifts every later value.
     */
    protected CustomCheckpoint(Parcel in) {
        id = in.readString();
        orderPeopleId = in.readString();
        deadline = in.readLong();
        header = in.readString();
        description = in.readString();
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getOrderPeopleId() {
        return orderPeopleId;
    }

    public void setOrderPeopleId(String orderPeopleId) {
        this.orderPeopleId = orderPeopleId;
    }

    public long getDeadline() {
        return deadline;
    }

    public void setDeadline(long deadline) {
        this.deadline = deadline;
    }

    public String getHeader() {
        return header;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Returns 0 because the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(orderPeopleId);
        dest.writeLong(deadline);
        dest.writeString(header);
        dest.writeString(description);
    }

    /**
     * Compares only id, so two checkpoints with the same id are equal even when their dates or
     * texts differ.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        CustomCheckpoint that = (CustomCheckpoint) o;

        return id != null ? id.equals(that.id) : that.id == null;

    }

    @Override
    public int hashCode() {
        // Hashes id alone, matching equals; a null id hashes to 0.
        return id != null ? id.hashCode() : 0;
    }

    /**
     * Android finds this field by name to rebuild checkpoints from a parcel, so it must stay
     * public, static and named CREATOR.
     */
    public static final Creator<CustomCheckpoint> CREATOR = new Creator<CustomCheckpoint>() {
        @Override
        public CustomCheckpoint createFromParcel(Parcel in) {
            return new CustomCheckpoint(in);
        }

        @Override
        public CustomCheckpoint[] newArray(int size) {
            return new CustomCheckpoint[size];
        }
    };

    /**
     * Earliest deadline first. Equal deadlines give 0 even when the ids differ, unlike equals.
     */
    @Override
    public int compareTo(CustomCheckpoint another) {
        return deadline > another.deadline ? 1 : deadline < another.deadline ? -1 : 0;
    }
}
