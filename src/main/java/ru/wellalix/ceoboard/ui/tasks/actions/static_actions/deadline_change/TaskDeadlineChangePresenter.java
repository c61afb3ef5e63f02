/*
 * Drives the deadline-change form. On attach it pushes its field controllers to the view. On
 * confirm it validates the fields and calls changeTaskDeadline with the task id, reason, new
 * date-time and description. The call runs through a subscription added to mSubscription and ends
 * in one of two ways: a success message and closing the view, or an error message with loading
 * switched off.
 */
package ru.wellalix.ceoboard.ui.tasks.actions.static_actions.deadline_change;

import java.util.ArrayList;

import ru.wellalix.ceoboard.MyApp;
import ru.wellalix.ceoboard.R;
import ru.wellalix.ceoboard.models.utils.Utils;
import ru.wellalix.ceoboard.ui.tasks.actions.static_actions.StaticTaskActionPresenter;

/**
 * Презентер фрагмента {@link TaskDeadlineChangeFragment}
 * Изменение срока выполнения задачи
 */

public class TaskDeadlineChangePresenter extends StaticTaskActionPresenter<TaskDeadlineChangeView> {


    @Override
    public void setView(TaskDeadlineChangeView view) {
        super.setView(view);
        // This runs on every attach, so a view rebuilt after rotation receives the same retained
        // controller list.
        updateView();
    }

    @Override
    protected void initControllers() {
        // List order is the order handed to showFields: reason, then date-time, then comment.
        mTaskDataFields = new ArrayList<>();
        mTaskDataFields.add(createDeadlineChangeReasonDatafield());
        mTaskDataFields.add(createDateTimeDatafield());
        mTaskDataFields.add(createCommentDatafield());

        mDataFieldControllers = createControllers(mTaskDataFields);
    }

    private void updateView() {
        mView.showFields(mDataFieldControllers);
    }


    /**
     * Обновление даты исполнения
     *
     * @param taskId идентификатор задачи
     */
    public void confirmClicked(String taskId) {
        if (!validateDataFields()) {
            mView.showError(MyApp.getApp().getResources().getString(R.string.fill_all_fields_error));
        } else {
            setLoading(true);
            mSubscription.add(MyApp.getApp().getDataManager().changeTaskDeadline(
                    taskId,
                    getDeadlineChangeReason(),
                    getDatetime(),
                    getDescription()
            ).subscribe(success -> {
                // After a true result loading stays on, because the view is closed right away;
                // after a false one loading is switched off so confirm can be pressed again.
                if (success) {
                    mView.showSuccess(MyApp.getApp().getString(R.string.task_deadline_change_success_message));
                    mView.close();
                } else {
                    setLoading(false);
                    mView.showError(MyApp.getApp().getString(R.string.task_deadline_change_error_message));
                }
            }, throwable -> {
                mView.showError(Utils.getErrorMessageThrowable(throwable));
                setLoading(false);
            }));
        }
    }
}
