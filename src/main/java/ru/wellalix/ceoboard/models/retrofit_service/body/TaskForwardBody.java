/*
 * Body for forwarding a task. Unlike delegation, the assignee is sent as a plain string rather
 * than a list, next to task_id and a comment.
 */
package ru.wellalix.ceoboard.models.retrofit_service.body;

import com.google.gson.annotations.SerializedName;

public class TaskForwardBody {
    @SerializedName("task_id")
    private String taskId;
    private String comment;
    private String assignee;

    public TaskForwardBody(String taskId, String comment, String assignee) {
        this.taskId = taskId;
        this.comment = comment;
        this.assignee = assignee;
    }
}
