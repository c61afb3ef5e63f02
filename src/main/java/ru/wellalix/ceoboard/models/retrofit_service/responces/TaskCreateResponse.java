/*
 * Extends CEOBoardResponse with a single Task read from the "task" key.
 */
package ru.wellalix.ceoboard.models.retrofit_service.responces;

import ru.wellalix.ceoboard.models.entity.tasks.Task;

public class TaskCreateResponse extends CEOBoardResponse {
    private Task task;

    public Task getTask() {
        return task;
    }
}
