/*
 * Request body that pairs a task id, sent as "task_id", with a list of notes sent as "notes". Both
 * values come from the constructor and can be replaced through the setters.
 */
package ru.wellalix.ceoboard.models.retrofit_service.body.tasks;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import ru.wellalix.ceoboard.models.entity.tasks.TaskNote;

public class TaskNoteCreateBody {
    @SerializedName("task_id")
    private String taskId;
    private List<TaskNote> notes;

    public TaskNoteCreateBody(String taskId, List<TaskNote> notes) {
        this.taskId = taskId;
        this.notes = notes;
    }

    public void setNotes(List<TaskNote> notes) {
        this.notes = notes;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }
}
