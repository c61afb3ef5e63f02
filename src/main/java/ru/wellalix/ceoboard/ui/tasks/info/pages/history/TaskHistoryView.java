/*
 * Contract the history presenter uses to hand a loaded list of history entries to its screen.
 */
package ru.wellalix.ceoboard.ui.tasks.info.pages.history;

import java.util.List;

import ru.wellalix.ceoboard.models.entity.tasks.TaskHistoryItem;
import ru.wellalix.ceoboard.ui.abstracts.BasePresenter;

public interface TaskHistoryView extends BasePresenter.BaseView {
    public void showHistory(List<TaskHistoryItem> taskHistoryItems);
}
