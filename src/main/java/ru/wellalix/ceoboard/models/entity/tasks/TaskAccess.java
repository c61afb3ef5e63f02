/*
 * One person's rights on one task, stored as its own row and read from the entries of a task's
 * JSON "access" array. The JSON "id" key is the person's id. The row's primary key is a separate
 * random UUID. taskId links the row to its Task.
 */
package ru.wellalix.ceoboard.models.entity.tasks;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.UUID;

import ru.wellalix.ceoboard.models.entity.enums.AccessRights;

@DatabaseTable
@JsonIgnoreProperties (ignoreUnknown = true)

public class TaskAccess {

    public String getGeneratedId() {
        return generatedId;
    }

    public void setGeneratedId(String generatedId) {
        this.generatedId = generatedId;
    }

    // Primary key set to a fresh random UUID whenever an instance is created, including by Jackson
    // or ORMLite, since the JSON has no key for it.
    @DatabaseField (id = true)
    private String generatedId = UUID.randomUUID().toString();

    @DatabaseField
    @JsonProperty (value = "id")
    @SerializedName (value = "id")
    private String peopleId;

    @DatabaseField
    @JsonProperty (value = "rights")
    @SerializedName (value = "rights")
    private AccessRights rights;

    // Task.id of the owning task; the shown Task code never fills it, so a caller sets it with
    // setTaskId before saving.
    @DatabaseField
    private String taskId;


    public String getPeopleId() {
        return peopleId;
    }

    public void setPeopleId(String peopleId) {
        this.peopleId = peopleId;
    }

    public AccessRights getRights() {
        return rights;
    }

    public void setRights(AccessRights rights) {
        this.rights = rights;
    }

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    @Override
    public String toString() {
        return "TaskAccess{" +
                "generatedId='" + generatedId + '\'' +
                ", peopleId='" + peopleId + '\'' +
                ", rights='" + rights + '\'' +
                ", taskId='" + taskId + '\'' +
                '}';
    }

    // Replaces the key with a new random UUID, so this object is saved under a primary key
    // distinct from its earlier one.
    public void resetGeneratedId() {
        generatedId = UUID.randomUUID().toString();
    }
}
