/*
 * Task event parsed from JSON, with its server id, title and data-field list. It is stored with
 * ORMLite under a locally generated UUID key, not under the server id. The data-field list has no
 * column here. taskId links the row to a task.
 */
package ru.wellalix.ceoboard.models.entity.tasks.events;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.List;
import java.util.UUID;

@JsonIgnoreProperties(ignoreUnknown = true)
@DatabaseTable
public class TaskEvent {

    @JsonProperty("event_id")
    @SerializedName("event_id")
    @DatabaseField
    private String serverId;

    @JsonProperty("data_fields")
    @SerializedName("data_fields")
    private List<TaskDataField> taskDataFields;

    @DatabaseField
    private String title;

    /**
     * Each new instance gets a random UUID as its primary key, including instances created by
     * Jackson.
     */
    @DatabaseField(id = true)
    private String generatedId = UUID.randomUUID().toString();

    @DatabaseField
    private String taskId;

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public String getServerId() {
        return serverId;
    }

    public List<TaskDataField> getTaskDataFields() {
        return taskDataFields;
    }

    public void setTaskDataFields(List<TaskDataField> taskDataFields) {
        this.taskDataFields = taskDataFields;
    }

    public String getGeneratedId() {
        return generatedId;
    }

    public void setGeneratedId(String generatedId) {
        this.generatedId = generatedId;
    }

    public String getTitle() {
        return title;
    }

    public String getTaskId() {
        return taskId;
    }

    /**
     * Replaces the key with a new UUID, so a later insert creates a separate row instead of
     * matching the old one.
     */
    public void resetGeneratedId() {
        this.generatedId = UUID.randomUUID().toString();
    }
}
