/*
 * Callbacks the task-info presenter uses to drive its screen: showing a loaded task and its
 * events, opening the share, deadline, delegate, forward and person screens by id, and closing
 * itself.
 */
package ru.wellalix.ceoboard.ui.tasks.info;

import java.util.List;

import ru.wellalix.ceoboard.models.entity.tasks.Task;
import ru.wellalix.ceoboard.models.entity.tasks.events.TaskEvent;
import ru.wellalix.ceoboard.ui.abstracts.BasePresenter;

public interface TaskInfoView extends BasePresenter.BaseView {
    void displayTaskInfo(Task task);
    void initTaskEvents(List<TaskEvent> listOfEvents);
    public void openTaskSharing(String taskId);
    public void openDeadlineChanging(String taskId);
    public void displayTaskDelegating(String taskId);
    public void displayTaskForwarding(String taskId);
    public void close();

    void openPeopleInfo(String id);
}
