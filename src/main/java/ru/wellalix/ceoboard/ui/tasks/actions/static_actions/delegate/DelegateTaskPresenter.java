/*
 * Drives the delegation form, which has three fields: assignee, date-time and comment. On confirm
 * it checks the fields, switches loading on and calls delegateTask. A true result shows success
 * and closes the view; a false result or an error shows a message and switches loading off. The
 * presenter registers with the data manager's bus when it is constructed and unregisters in
 * freeResources, so each instance must eventually be freed.
 */
package ru.wellalix.ceoboard.ui.tasks.actions.static_actions.delegate;

import java.util.ArrayList;

import ru.wellalix.ceoboard.MyApp;
import ru.wellalix.ceoboard.R;
import ru.wellalix.ceoboard.models.utils.Utils;
import ru.wellalix.ceoboard.ui.tasks.actions.static_actions.StaticTaskActionPresenter;

public class DelegateTaskPresenter extends StaticTaskActionPresenter<DelegateTaskView> {

    public DelegateTaskPresenter() {
        // This is paired with the unregister in freeResources, which the fragment calls from
        // onDestroy.
        MyApp.getApp().getDataManager().getBus().register(this);
    }


    @Override
    public void setView(DelegateTaskView view) {
        super.setView(view);
        // The fields are pushed on every attach, so a recreated view gets the retained
        // controllers.
        updateView();
    }

    @Override
    protected void initControllers() {
        mTaskDataFields = new ArrayList<>();
        mTaskDataFields.add(createAssigneeDatafield());
        mTaskDataFields.add(createDateTimeDatafield());
        mTaskDataFields.add(createCommentDatafield());

        mDataFieldControllers = createControllers(mTaskDataFields);
    }

    private void updateView() {
        mView.showFields(mDataFieldControllers);
    }


    /**
     * Подтверждение делегирования задачи
     *
     * @param taskid идентификатор задачи
     */
    public void comfirmClicked(String taskid) {
        if (!validateDataFields()) {
            mView.showError(MyApp.getApp().getResources().getString(R.string.fill_all_fields_error));
        } else {
            setLoading(true);
            mSubscription.add(MyApp.getApp().getDataManager()
                    .delegateTask(taskid, getSelectedAssignee(), getDatetime(), getComment())
                    .subscribe(success -> {
                        if (success) {
                            mView.showSuccess(MyApp.getApp().getString(R.string.tasks_delegate_successful));
                            mView.close();
                        } else {
                            // Unlike success, failure keeps the screen open with loading off, so
                            // the user can confirm again.
                            mView.showError(MyApp.getApp().getString(R.string.tasks_delegate_error));
                            setLoading(false);
                        }
                    }, throwable -> {
                        mView.showError(Utils.getErrorMessageThrowable(throwable));
                        setLoading(false);
                    }));
        }
    }


    @Override
    public void freeResources() {
        super.freeResources();
        MyApp.getApp().getDataManager().getBus().unregister(this);
    }
}
