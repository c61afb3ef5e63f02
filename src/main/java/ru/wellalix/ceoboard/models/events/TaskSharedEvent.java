/*
 * Event carrying the id of the shared task, returned exactly as passed in.
 */
package ru.wellalix.ceoboard.models.events;

/**
 * Сообщение о расшаривании поручения
 */
public class TaskSharedEvent {
    private String taskId;

    public TaskSharedEvent(String taskId) {
        this.taskId = taskId;
    }

    public String getTaskId() {
        return taskId;
    }
}
