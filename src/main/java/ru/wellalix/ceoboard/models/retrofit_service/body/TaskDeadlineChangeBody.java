/*
 * Body requesting a new deadline for a task. It sends the task id under task_id, a reason, the new
 * date as a long and a comment, all set once in the constructor.
 */
package ru.wellalix.ceoboard.models.retrofit_service.body;

import com.google.gson.annotations.SerializedName;

public class TaskDeadlineChangeBody {
    @SerializedName("task_id")
    private String taskId;
    private String reason;
    private long date;
    private String comment;

    public TaskDeadlineChangeBody(String taskId, String reason, long date, String comment) {
        this.taskId = taskId;
        this.reason = reason;
        this.date = date;
        this.comment = comment;
    }
}
