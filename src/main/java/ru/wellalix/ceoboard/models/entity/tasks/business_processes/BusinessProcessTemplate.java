package ru.wellalix.ceoboard.models.entity.tasks.business_processes;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.List;

import ru.wellalix.ceoboard.models.entity.tasks.events.TaskDataField;

/**
 * A template of a new task, from the "templates" list of GET business_processes (Gson). Its data
 * fields are stored as TaskDataField rows with this id as processTemplateId.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@DatabaseTable
public class BusinessProcessTemplate {

    @DatabaseField(id = true)
    private String id;

    @DatabaseField
    private String title;

    // Not a column here.
    @JsonProperty("data_fields")
    @SerializedName("data_fields")
    private List<TaskDataField> taskDataFields;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    /**
     * The data fields of the template; an empty list, never null, when there are none.
     */
    public List<TaskDataField> getTaskDataFields() {
        if (taskDataFields == null) {
            taskDataFields = new ArrayList<>();
        }
        return taskDataFields;
    }

    public void setTaskDataFields(List<TaskDataField> taskDataFields) {
        this.taskDataFields = taskDataFields;
    }
}
