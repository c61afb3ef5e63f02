/*
 * Drives the forward form, which has two fields: assignee and comment. On confirm it validates
 * them and calls forwardTask with the task id, the selected assignee and the comment. Any emitted
 * result shows the success message and closes the view; an error switches loading off and shows
 * its message. Constructing the presenter registers it on the bus, and freeResources unregisters
 * it.
 */
package ru.wellalix.ceoboard.ui.tasks.actions.static_actions.forward;

import ru.wellalix.ceoboard.MyApp;
import ru.wellalix.ceoboard.R;
import ru.wellalix.ceoboard.models.utils.Utils;
import ru.wellalix.ceoboard.ui.tasks.actions.static_actions.StaticTaskActionPresenter;

public class TaskForwardPresenter extends StaticTaskActionPresenter<TaskForwardView> {

    public TaskForwardPresenter() {
        MyApp.getApp().getDataManager().getBus().register(this);
    }

    @Override
    public void initControllers() {
        // Order matters here: the fragment inflates controllers in list order, so the assignee
        // appears above the comment.
        mTaskDataFields.add(createAssigneeDatafield());
        mTaskDataFields.add(createCommentDatafield());
        mDataFieldControllers = createControllers(mTaskDataFields);
    }

    @Override
    public void setView(TaskForwardView view) {
        super.setView(view);
        // Pushing the fields on each attach gives a rebuilt view the retained controllers.
        updateView();
    }

    private void updateView() {
        mView.showFields(mDataFieldControllers);
    }

    /**
     * Подтверждение
     *
     * @param taskid идентификатор задачи
     */
    public void comfirmClicked(String taskid) {
        if (!validateDataFields()) {
            mView.showError(MyApp.getApp().getResources().getString(R.string.fill_all_fields_error));
        } else {
            setLoading(true);
            mSubscription.add(MyApp.getApp().getDataManager()
                    .forwardTask(taskid, getSelectedAssignee(), getComment())
                    .subscribe(success -> {
                        mView.showSuccess(MyApp.getApp().getString(R.string.task_forward_success_message));
                        mView.close();
                    }, throwable -> {
                        setLoading(false);
                        mView.showError(Utils.getErrorMessageThrowable(throwable));
                    }));
        }
    }

    @Override
    public void freeResources() {
        super.freeResources();
        MyApp.getApp().getDataManager().getBus().unregister(this);
    }
}
