/*
 * Body for delegating a task. It sends the task id under task_id, a comment, a long date and the
 * assignees.
 */
package ru.wellalix.ceoboard.models.retrofit_service.body;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class TaskDelegateBody {
    @SerializedName("task_id")
    private String taskId;
    private String comment;
    private long date;
    private List<String> assignee;

    public TaskDelegateBody(String taskId, String comment, long date, String assignee) {
        this.taskId = taskId;
        this.comment = comment;
        this.date = date;
        // The single assignee is wrapped in a one-element list, so the key "assignee" carries an
        // array. A null argument gives a list holding one null.
        this.assignee = new ArrayList<>(1);
        this.assignee.add(assignee);
    }
}
