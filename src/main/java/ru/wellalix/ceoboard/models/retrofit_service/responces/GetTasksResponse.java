/*
 * Response with tasks, ids of tasks to delete and a version number, on top of the inherited error
 * field.
 */
package ru.wellalix.ceoboard.models.retrofit_service.responces;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import ru.wellalix.ceoboard.models.entity.tasks.Task;

@JsonIgnoreProperties(ignoreUnknown = true)
public class GetTasksResponse extends RestApiResponse {
    /**
     * Private with a getter, unlike the public version fields on other responses. Zero when the
     * key is missing.
     */
    private long version;
    private List<Task> tasks;
    /**
     * Annotated for both Gson and Jackson, so either parser reads "tasks_to_delete".
     */
    @SerializedName("tasks_to_delete")
    @JsonProperty("tasks_to_delete")
    private List<String> tasksToDelete;

    public long getVersion() {
        return version;
    }

    public List<Task> getTasks() {
        return tasks;
    }

    public List<String> getTasksToDelete() {
        return tasksToDelete;
    }

    /**
     * Appends super.toString(), which is Object's default class-and-hash form because
     * RestApiResponse does not override it.
     */
    @Override
    public String toString() {
        return "GetTasksResponse{" +
                "version=" + version +
                ", tasks=" + tasks +
                ", tasksToDelete=" + tasksToDelete +
                "} " + super.toString();
    }
}
