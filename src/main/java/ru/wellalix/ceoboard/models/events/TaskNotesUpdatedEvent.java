/*
 * Event carrying a task id; it is accepted as a String but exposed as a CharSequence.
 */
package ru.wellalix.ceoboard.models.events;

/**
 * Обновлена заметка к поручению
 */

public class TaskNotesUpdatedEvent {
    private CharSequence mTaskId;

    public TaskNotesUpdatedEvent(String taskId) {
        mTaskId = taskId;
    }

    public CharSequence getTaskId() {
        return mTaskId;
    }
}
