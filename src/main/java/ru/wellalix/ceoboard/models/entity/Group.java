package ru.wellalix.ceoboard.models.entity;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.List;

/**
 * A group of people, from the "groups" list of GET company. Its member ids ("people") are stored
 * as GroupPeople rows, not in this table.
 */
@DatabaseTable(tableName = "groups")
@JsonIgnoreProperties(ignoreUnknown = true)
public class Group implements Identifiable, Serializable {

    /**
     * Bundle key and search type tag of a group. Callers compare it with ==, so always pass this
     * constant.
     */
    public static final String ID_GROUP = "ID_GROUP";

    @DatabaseField(id = true)
    private String id;

    @DatabaseField
    private String title;

    @DatabaseField
    private boolean available;

    // Ids of the members. Not a column.
    private List<String> people;

    // Runtime-only: checked in a selection list.
    @JsonIgnore
    public transient boolean selected;

    public Group() {
    }

    @Override
    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public boolean isAvailable() {
        return available;
    }

    public void setAvailable(boolean available) {
        this.available = available;
    }

    public List<String> getPeople() {
        return people;
    }
}
