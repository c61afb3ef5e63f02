/*
 * Callbacks that TaskListPresenter uses to show groups, tasks, loading, errors, the empty-state
 * placeholder and search suggestions, and to open an existing or a new task.
 */
package ru.wellalix.ceoboard.ui.tasks.list;

import com.lapism.searchview.adapter.SearchItem;

import java.util.List;

import ru.wellalix.ceoboard.models.entity.tasks.Task;
import ru.wellalix.ceoboard.ui.abstracts.BasePresenter;
import ru.wellalix.ceoboard.ui.tasks.list.spinner.TaskGroup;

public interface TaskListView extends BasePresenter.BaseView {

    void displayTasks(List<TaskViewModel> tasks);
    void displayGroups(List<TaskGroup> group);
    void setSelectedGroup(TaskGroup taskGroup);
    void showNoDataPlaceholder(boolean isNoData);
    /**
     * Called when marking a task read, or the reload after it, fails.
     */
    void updateTaskError(Task task);
    void setLoading(boolean isLoading);
    void setHistoryOrders(List<SearchItem> mHistoryList);

    void openTask(Task task);
    void openNewTask();
}
