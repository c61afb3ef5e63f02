/*
 * Loads the notes of one task, routes row actions to the view and guards edit and delete by who
 * owns the note. It listens for changes in two ways, through the bus with handleUpdateEvent and
 * through the data manager's event subscription, and each signal reloads the list. A successful
 * delete posts a TaskNotesUpdatedEvent, so it triggers a reload besides the local removal.
 */
package ru.wellalix.ceoboard.ui.tasks.info.pages.notes;

import com.squareup.otto.Subscribe;

import io.reactivex.disposables.CompositeDisposable;

import ru.wellalix.ceoboard.MyApp;
import ru.wellalix.ceoboard.R;
import ru.wellalix.ceoboard.models.entity.tasks.TaskNote;
import ru.wellalix.ceoboard.models.events.TaskNotesUpdatedEvent;
import ru.wellalix.ceoboard.models.events.TasksUpdatedEvent;
import ru.wellalix.ceoboard.models.utils.Utils;
import ru.wellalix.ceoboard.ui.abstracts.BasePresenter;

public class TaskNotesPresenter extends BasePresenter<TaskNotesView> {

    private CompositeDisposable subscription = new CompositeDisposable();
    private String mTaskId;
    /**
     * Read once at construction, so the ownership check keeps using the user who was current then.
     */
    private String currentUserId = MyApp.getApp().getCurrentUser().getId();

    public TaskNotesPresenter(String taskId) {
        mTaskId = taskId;
        MyApp.getApp().getDataManager().getBus().register(this);

        // Register update event
        MyApp.getApp().getDataManager().registerSubscription(subscription, o -> {
            if (o instanceof TasksUpdatedEvent || o instanceof TaskNotesUpdatedEvent) {
                requestData();
            }
        });

    }

    @Subscribe
    public void handleUpdateEvent(TaskNotesUpdatedEvent event) {
        requestData();
    }

    public void requestData() {
        // Nothing is requested until a view is attached.
        if (mView != null) {
            MyApp.getApp().getDataManager().getTask(mTaskId).flatMap(task -> {
                // Notes are loaded only for a task marked synchronized; errors from either call
                // are logged and leave the shown list as it was.
                if (task.isSyncronized()) {
                    return MyApp.getApp().getDataManager().getTaskNotes(mTaskId);
                }
                return null;
            }).subscribe(taskNotes -> {
                if (mView != null) {
                    mView.showTaskNotes(taskNotes);
                }
            }, throwable -> {
                Utils.logException(this, throwable);
            });
        }
    }

    public void addTaskNoteClicked() {
        mView.showTaskNotecreation(mTaskId);
    }

    @Override
    public void freeResources() {
        super.freeResources();
        MyApp.getApp().getDataManager().getBus().unregister(this);
        subscription.dispose();
    }

    public void noteClicked(TaskNote taskNote) {
        if (mView != null) {
            mView.openNote(taskNote);
        }
    }

    public void editNoteClicked(TaskNote taskNote) {
        if (isEditForbidden(taskNote)) {
            mView.showError(MyApp.getApp().getString(R.string.tasks_note_edit_forbidden));
        } else {
            mView.showEditTaskNote(mTaskId, taskNote.getDate());
        }
    }

    public void noteDeleted(final TaskNote taskNote) {
        if (isEditForbidden(taskNote)) {
            mView.showError(MyApp.getApp().getString(R.string.tasks_note_removal_forbidden));
        } else {
            MyApp.getApp().getDataManager().deleteTaskNote(taskNote)
                    .subscribe(aBoolean -> {
                        MyApp.getApp().getDataManager().getBus().post(new TaskNotesUpdatedEvent(mTaskId));
                        mView.notifyItemRemoved(taskNote);
                        // The confirmation is shown through showError, the view's message channel.
                        mView.showError(MyApp.getApp().getString(R.string.tasks_note_removed));
                    }, throwable -> {
                        mView.showError(Utils.getErrorMessageThrowable(throwable));
                        Utils.logException(this, throwable);
                    });

        }
    }

    /**
     * A note may be changed when its owner id is null or empty, or equals the current user; any
     * other id forbids it, so an empty id is open to all while a different user's id is blocked.
     */
    private boolean isEditForbidden(TaskNote taskNote) {
        return
                taskNote.getPersonId() != null &&
                        !taskNote.getPersonId().isEmpty() &&
                        !currentUserId.equals(taskNote.getPersonId());
    }
}
