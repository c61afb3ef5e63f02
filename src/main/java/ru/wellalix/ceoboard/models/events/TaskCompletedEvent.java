/*
 * Event carrying the id of the completed task as a string, stored unchanged.
 */
package ru.wellalix.ceoboard.models.events;

/**
 * Событие "Выполнение поручения"
 */
public class TaskCompletedEvent {
    private String taskId;

    public TaskCompletedEvent(String taskId) {
        this.taskId = taskId;
    }

    public String getTaskId() {
        return taskId;
    }
}
