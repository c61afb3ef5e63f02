/*
 * Loads a task event's data fields and title and turns the fields into controllers. It validates
 * and submits their values to complete the event, and reports the outcome to a TaskEventView. The
 * presenter outlives its views: the constructor starts loading before any view exists, and setView
 * replays what arrived meanwhile, namely the built controllers and a success that finished while
 * detached. All subscriptions share one CompositeDisposable, which freeResources releases.
 */
package ru.wellalix.ceoboard.ui.tasks.actions.complete;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.List;

import ru.wellalix.ceoboard.MyApp;
import ru.wellalix.ceoboard.R;
import ru.wellalix.ceoboard.models.entity.tasks.events.TaskDataField;
import ru.wellalix.ceoboard.models.entity.tasks.events.TaskEvent;
import ru.wellalix.ceoboard.models.utils.Utils;
import ru.wellalix.ceoboard.ui.abstracts.navigation.FragmentNavigator;
import ru.wellalix.ceoboard.ui.tasks.actions.TaskActionPresenter;
import ru.wellalix.ceoboard.ui.tasks.data_fields.DataFieldValue;
import ru.wellalix.ceoboard.ui.tasks.data_fields.controllers.DataFieldController;
import ru.wellalix.ceoboard.ui.tasks.data_fields.util.DataFieldControllerFactory;
import ru.wellalix.ceoboard.ui.tasks.data_fields.util.DataFieldUtils;

public class TaskEventPresenter extends TaskActionPresenter<TaskEventView> {

    private FragmentNavigator mFragmentNavigator;
    private String mTaskId;
    private String mEventId;
    private CompositeDisposable mSubscription = new CompositeDisposable();
    private List<DataFieldController> mDataFieldControllers = new ArrayList<>();
    private TaskEvent mEvent;
    /**
     * Set when completion succeeds while no view is attached, so the next setView reports success
     * and closes.
     */
    private boolean wasSuccess;

    public TaskEventPresenter(String taskId, String eventId, FragmentNavigator fragmentNavigator) {
        this.mTaskId = taskId;
        mEventId = eventId;
        mFragmentNavigator = fragmentNavigator;
        // Starts loading fields at once; if no view is attached yet, setView shows them later.
        getDataFields();
    }

    @Override
    public void setView(final TaskEventView view) {
        super.setView(view);
        // Success is replayed before fields are shown, so a view bound after completion closes at
        // once.
        if (wasSuccess) {
            mView.showSuccess(MyApp.getApp().getString(R.string.task_event_task_completed));
            mView.close();
        }
        showDataFieldControllersIfPossible();
    }

    private void showDataFieldControllersIfPossible() {
        // Nothing is shown until the controllers are loaded and a view is attached, so either can
        // arrive first.
        if (mDataFieldControllers != null
                && !mDataFieldControllers.isEmpty()
                && mView != null) {
            mView.displayFields(mDataFieldControllers);
        }
    }

    public void acceptClicked() {
        // A non-null message means at least one field failed validation, and nothing is sent.
        final String fieldValidationErrorMessage = DataFieldUtils.getErrorMessageIfFieldsInvalid(mDataFieldControllers);
        if (fieldValidationErrorMessage != null) {
            mView.showError(fieldValidationErrorMessage);
        } else {
            setLoading(true);
            // Values follow controller order, which matches the order of the event's data fields.
            final List<DataFieldValue> values = new ArrayList<>(mDataFieldControllers.size());
            for (final DataFieldController controller : mDataFieldControllers) {
                values.add(controller.getValue());
            }
            mSubscription.add(MyApp.getApp().getDataManager().taskComplete(mEvent, values)
                    .subscribe(aBoolean -> {
                        if (mView != null) {
                            mView.showSuccess(MyApp.getApp().getString(R.string.task_event_task_completed));
                            mView.close();
                        } else {
                            wasSuccess = true;
                        }
                    }, throwable -> {
                        // On failure, loading is turned off so the form can be edited and
                        // submitted again.
                        setLoading(false);
                        if (mView != null) {
                            mView.showError(Utils.getErrorMessageThrowable(throwable));
                        }
                    }));
        }
    }

    public void getDataFields() {
        // Reuses controllers that are already built, so a repeated call neither fetches nor
        // duplicates them.
        if (mDataFieldControllers != null && !mDataFieldControllers.isEmpty()) {
            showDataFieldControllersIfPossible();
        } else {
            mSubscription.add(MyApp.getApp().getDataManager().getTaskEvent(mTaskId, mEventId).subscribe(
                    event -> {
                        final DataFieldControllerFactory dataFieldControllerFactory = new DataFieldControllerFactory();
                        for (final TaskDataField taskDataField : event.getTaskDataFields()) {
                            final DataFieldController controller
                                    = dataFieldControllerFactory.create(taskDataField);
                            mDataFieldControllers.add(controller);
                        }
                        showDataFieldControllersIfPossible();
                    }, throwable -> {
                        ThrowableExtension.printStackTrace(throwable);
                        if (mView != null) {
                            mView.showError(Utils.getErrorMessageThrowable(throwable));
                        }
                    }));
        }
    }

    public void getEventInfo() {
        // Fetches the event separately from getDataFields, to show its title and to keep the event
        // that acceptClicked submits with the values.
        mSubscription.add(MyApp.getApp().getDataManager().getTaskEvent(mTaskId, mEventId).subscribe(
                event -> {
                    if (event != null) {
                        mView.showTitle(event.getTitle());
                        mEvent = event;
                    }
                }, throwable -> {
                    if (mView != null) {
                        mView.showError(Utils.getErrorMessageThrowable(throwable));
                    }
                }));
    }

    @Override
    public void freeResources() {
        super.freeResources();
        if (mSubscription != null) {
            // After dispose, pending requests are cancelled and any subscription added later is
            // disposed at once, so the presenter cannot load again after this.
            mSubscription.dispose();
        }
        mFragmentNavigator = null;
        // Releases every controller. This runs from the fragment's onDestroy, while viewDestroyed
        // runs on each view teardown.
        for (final DataFieldController controller : mDataFieldControllers) {
            controller.onDestroy();
        }
    }

    public void setNavigator(final FragmentNavigator fragmentNavigator) {
        this.mFragmentNavigator = fragmentNavigator;
    }

    public void viewDestroyed() {
        if (mDataFieldControllers != null) {
            for (final DataFieldController controller : mDataFieldControllers) {
                controller.viewDestroyed();
            }
        }
    }
}
