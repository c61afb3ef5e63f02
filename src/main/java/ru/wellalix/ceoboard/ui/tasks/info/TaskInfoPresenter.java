/*
 * Loads one task from the app's data manager and pushes it to a TaskInfoView, reloading when tasks
 * are updated and closing the view when a completion event names this task. The constructor
 * registers an event listener against a CompositeDisposable. startDataLoading records the id and
 * adds a subscription that calls displayTaskInfo and then initTaskEvents, and freeResources
 * disposes all of it. The click handlers pass the stored id to the view's navigation methods, so
 * startDataLoading must run before them.
 */
package ru.wellalix.ceoboard.ui.tasks.info;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import io.reactivex.disposables.CompositeDisposable;

import ru.wellalix.ceoboard.MyApp;
import ru.wellalix.ceoboard.models.entity.tasks.Task;
import ru.wellalix.ceoboard.models.events.TaskCompletedEvent;
import ru.wellalix.ceoboard.models.events.TasksUpdatedEvent;
import ru.wellalix.ceoboard.models.utils.Utils;
import ru.wellalix.ceoboard.ui.abstracts.BasePresenter;

import timber.log.Timber;

public class TaskInfoPresenter extends BasePresenter<TaskInfoView> {

    private String taskId;

    /**
     * Holds the event registration and every load subscription, so one dispose ends them all.
     */
    private CompositeDisposable subscription = new CompositeDisposable();
    private Task task;

    public TaskInfoPresenter() {
        MyApp.getApp().getDataManager().registerSubscription(subscription, o -> {
            if (o instanceof TaskCompletedEvent) {
                handleTasksCompletedEvent((TaskCompletedEvent) o);
            }
            if (o instanceof TasksUpdatedEvent) {
                handleTasksUpdatedEvent((TasksUpdatedEvent) o);
            }
        });
    }

    @Override
    public void setView(TaskInfoView view) {
        super.setView(view);
    }

    private void handleTasksUpdatedEvent(TasksUpdatedEvent event) {
        // Reloads the current id; each reload adds another subscription to the same composite.
        startDataLoading(taskId);
    }

    /**
     * Posts to the main looper with a delay of 200; when it runs it checks that a view is still
     * attached and that the completed id matches, TextUtils.equals treating two nulls as equal.
     */
    private void handleTasksCompletedEvent(final TaskCompletedEvent event) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(() -> {
            if (mView != null && TextUtils.equals(event.getTaskId(), taskId)) {
                Timber.d("Моя задача завершена.");
                mView.close();
            }
        }, 200);
    }

    public void startDataLoading(final String taskId) {
        this.taskId = taskId;
        subscription.add(MyApp.getApp().getDataManager().getTask(taskId)
                .subscribe(task -> {
                    // Null results are ignored; errors only get logged.
                    if (task != null) {
                        // Stored even with no view attached, so authorClicked works after a view
                        // is attached again.
                        TaskInfoPresenter.this.task = task;
                        if (mView != null) {
                            mView.displayTaskInfo(task);
                            mView.initTaskEvents(task.getEvents());
                        }
                    }
                }, t -> Utils.logException(this, t)));
    }

    @Override
    public void freeResources() {
        super.freeResources();
        if (subscription != null) {
            subscription.dispose();
        }
        try {
            MyApp.getApp().getDataManager().getBus().unregister(this);
        } catch (Throwable ignored) {
            //не подписан
        }
    }

    /**
     * The click handlers call mView without a null check; they expect an attached view.
     */
    public void shareClicked() {
        mView.openTaskSharing(taskId);
    }

    public void changeDeadlineClicked() {
        mView.openDeadlineChanging(taskId);
    }

    public void delegateClicked() {
        mView.displayTaskDelegating(taskId);
    }

    public void redirectClicked() {
        mView.displayTaskForwarding(taskId);
    }

    /**
     * Does nothing until a task has loaded.
     */
    public void authorClicked() {
        if (task != null) {
            mView.openPeopleInfo(task.getAuthorId());
        }
    }
}
