/*
 * One entry in a task's history: the acting person's id (JSON "person_id"), a date, a title and a
 * description. Entries are stored in their own table and linked to a task through taskId, which
 * callers set. The resolved People object is held only in memory and attached with
 * setPersonObject.
 */
package ru.wellalix.ceoboard.models.entity.tasks;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import ru.wellalix.ceoboard.models.entity.People;

@DatabaseTable
@JsonIgnoreProperties (ignoreUnknown = true)
public class TaskHistoryItem {

    @DatabaseField
    private String taskId;

    @DatabaseField
    @JsonProperty (value = "person_id")
    @SerializedName (value = "person_id")
    private String presonId;

    @DatabaseField
    private long date;

    @DatabaseField
    private String title;

    @DatabaseField
    private String description;

    // Not a column; it is empty after loading from the database until setPersonObject is called.
    private People personObject;

    // The only setter for a column field; the other columns are filled by deserialization or
    // ORMLite.
    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public String getPresonId() {
        return presonId;
    }

    public People getPersonObject() {
        return personObject;
    }

    public void setPersonObject(People personObject) {
        this.personObject = personObject;
    }

    public long getDate() {
        return date;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }
}
