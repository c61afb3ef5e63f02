package ru.wellalix.ceoboard.models.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.List;

/**
 * A notification group, from the "notifications_groups" list of GET notifications_groups (Gson).
 * Choosing it on the new-notification screen adds its people, divisions and groups as
 * recipients, so the three id lists are stored with it.
 */
@DatabaseTable(tableName = "notification_groups")
@JsonIgnoreProperties(ignoreUnknown = true)
public class NotificationGroup {

    @DatabaseField(id = true)
    private String id;

    @DatabaseField
    private String title;

    @DatabaseField(dataType = DataType.SERIALIZABLE)
    private ArrayList<String> people;

    @DatabaseField(dataType = DataType.SERIALIZABLE)
    private ArrayList<String> divisions;

    @DatabaseField(dataType = DataType.SERIALIZABLE)
    private ArrayList<String> groups;

    public NotificationGroup() {
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Ids of the people of the group; empty, never null, when the server sent none.
     */
    public List<String> getPeople() {
        return people != null ? people : new ArrayList<>();
    }

    public List<String> getDivisions() {
        return divisions != null ? divisions : new ArrayList<>();
    }

    public List<String> getGroups() {
        return groups != null ? groups : new ArrayList<>();
    }
}
