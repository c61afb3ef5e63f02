package ru.wellalix.ceoboard.models.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * One member of a group: a row per (group, person) pair, with a random id.
 */
@DatabaseTable(tableName = "group_people")
public class GroupPeople {

    @DatabaseField(id = true)
    private String id;

    @DatabaseField
    private String id_group;

    @DatabaseField
    private String id_people;

    public GroupPeople() {
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setId_group(String id_group) {
        this.id_group = id_group;
    }

    public String getId_people() {
        return id_people;
    }

    public void setId_people(String id_people) {
        this.id_people = id_people;
    }
}
