package ru.wellalix.ceoboard.models.entity;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * A division of the company, from the "divisions" list of GET company. People refer to it by id
 * in their "division" field.
 */
@DatabaseTable(tableName = "divisions")
@JsonIgnoreProperties(ignoreUnknown = true)
public class Division implements Identifiable, Serializable {

    /**
     * Bundle key and search type tag of a division. Callers compare it with ==, so always pass
     * this constant.
     */
    public static final String ID_DIVISION = "ID_DIVISION";

    @DatabaseField(id = true)
    private String id;

    @DatabaseField
    private String title;

    @DatabaseField
    private String description;

    @DatabaseField
    private boolean available;

    // Runtime-only: checked in a selection list.
    @JsonIgnore
    public transient boolean selected;

    public Division() {
    }

    @Override
    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public boolean isAvailable() {
        return available;
    }

    public void setAvailable(boolean available) {
        this.available = available;
    }
}
