package ru.wellalix.ceoboard.models.entity;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * One contact of a person, from the "contacts" list inside a person. type is "phone" or "email",
 * subtype "mobile", "work" and so on. id is replaced by a random UUID on every save and idpeople
 * is set to the owner's id.
 */
@DatabaseTable(tableName = "contacts")
@JsonIgnoreProperties(ignoreUnknown = true)
public class Contacts implements Serializable {

    @DatabaseField(id = true)
    private String id;

    @DatabaseField
    private String idpeople;

    @DatabaseField
    private String type;

    @DatabaseField
    private String subtype;

    @DatabaseField
    private String value;

    // Runtime-only sort key of the contact list, "1" first.
    private transient String priority;

    public Contacts() {
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getIdpeople() {
        return idpeople;
    }

    public void setIdpeople(String idpeople) {
        this.idpeople = idpeople;
    }

    public String getType() {
        return type;
    }

    public String getSubtype() {
        return subtype;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @JsonIgnore
    public String getPriority() {
        return priority;
    }

    public void setPriority(String priority) {
        this.priority = priority;
    }
}
