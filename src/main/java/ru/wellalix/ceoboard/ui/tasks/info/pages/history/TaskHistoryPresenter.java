/*
 * Loads one task's history from the data manager and pushes it to the attached view. It remembers
 * the last requested task id, so a TasksUpdatedEvent reloads that same task, and each request's
 * disposable joins the composite that freeResources disposes.
 */
package ru.wellalix.ceoboard.ui.tasks.info.pages.history;

import io.reactivex.disposables.CompositeDisposable;

import ru.wellalix.ceoboard.MyApp;
import ru.wellalix.ceoboard.models.events.TasksUpdatedEvent;
import ru.wellalix.ceoboard.ui.abstracts.BasePresenter;

public class TaskHistoryPresenter extends BasePresenter<TaskHistoryView> {

    private CompositeDisposable mSubscription = new CompositeDisposable();
    private String mTaskId;

    public TaskHistoryPresenter() {
        // Register update event
        MyApp.getApp().getDataManager().registerSubscription(mSubscription, o -> {
            if (o instanceof TasksUpdatedEvent) {
                requestData(mTaskId);
            }
        });
    }

    public void requestData(String id) {
        mTaskId = id;
        // Once the composite has been disposed, RxJava disposes anything added afterwards at once,
        // so a request made after freeResources delivers nothing.
        mSubscription.add(
                MyApp.getApp().getDataManager().getTaskHistory(id).subscribe(taskHistoryItems -> {
                    if (mView != null) {
                        mView.showHistory(taskHistoryItems);
                    }
                })
        );
    }

    @Override
    public void freeResources() {
        super.freeResources();
        if (mSubscription != null) {
            mSubscription.dispose();
        }
    }
}
