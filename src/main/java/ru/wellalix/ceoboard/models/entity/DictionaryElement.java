/*
 * Holds an id and title pair that can be passed between Android components as a Parcelable;
 * CREATOR rebuilds it through the Parcel constructor, reading back what writeToParcel wrote.
 */
package ru.wellalix.ceoboard.models.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One choice of a dictionary list (deadline change reasons, divisions, groups, analytics values).
 * toString gives the title, so an ArrayAdapter shows it as it is; equals compares ids only.
 */
public class DictionaryElement implements Parcelable {

    private String id;

    private String title;

    public DictionaryElement() {
    }

    /**
     * Reads in the same order writeToParcel writes (id, then title); changing one order without
     * the other would swap the two values.
     */
    protected DictionaryElement(Parcel in) {
        id = in.readString();
        title = in.readString();
    }

    public static final Creator<DictionaryElement> CREATOR = new Creator<DictionaryElement>() {
        @Override
        public DictionaryElement createFromParcel(Parcel in) {
            return new DictionaryElement(in);
        }

        @Override
        public DictionaryElement[] newArray(int size) {
            return new DictionaryElement[size];
        }
    };

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public int describeContents() {
        // Only strings are written, with no file descriptors, so 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(title);
    }

    @Override
    public String toString() {
        // Gives null when no title has been set.
        return title;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        DictionaryElement that = (DictionaryElement) o;

        // Two elements with null ids are equal, for example two new DictionaryElement() instances.
        return id != null ? id.equals(that.id) : that.id == null;
    }

    @Override
    public int hashCode() {
        // Agrees with equals: elements with the same id hash alike, and a null id hashes to 0.
        return id != null ? id.hashCode() : 0;
    }
}
