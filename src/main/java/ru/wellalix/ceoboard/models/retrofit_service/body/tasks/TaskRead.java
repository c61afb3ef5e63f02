/*
 * Request body with a task id sent as "task_id" and a boolean sent as "requested_deadline_change".
 * The false initialiser is always overwritten by the constructor argument.
 */
package ru.wellalix.ceoboard.models.retrofit_service.body.tasks;

import com.google.gson.annotations.SerializedName;

public class TaskRead {
    @SerializedName("task_id")
    private String taskId;
    @SerializedName("requested_deadline_change")
    private boolean reqiestedDeadlineChange = false;

    public TaskRead(String taskId, boolean reqiestedDeadlineChange) {
        this.taskId = taskId;
        this.reqiestedDeadlineChange = reqiestedDeadlineChange;
    }
}
