/*
 * Reuses the add-note form to edit an existing note, identified by the task id and the note's
 * date. loadNote fetches the note, writes its date, text and result into the field definitions as
 * defaults, rebuilds the controllers and redraws the view. performAction copies the validated
 * values onto the loaded note and sends an update instead of a create, and it reports an error if
 * the note has not loaded yet. Its own two subscriptions are disposed in freeResources after the
 * base cleanup.
 */
package ru.wellalix.ceoboard.ui.tasks.info.pages.notes.add;

import io.reactivex.disposables.Disposable;

import ru.wellalix.ceoboard.MyApp;
import ru.wellalix.ceoboard.R;
import ru.wellalix.ceoboard.models.entity.tasks.TaskNote;
import ru.wellalix.ceoboard.models.entity.tasks.events.TaskDataField;
import ru.wellalix.ceoboard.models.events.TaskNotesUpdatedEvent;
import ru.wellalix.ceoboard.models.utils.Utils;
import ru.wellalix.ceoboard.ui.tasks.data_fields.util.DataFieldControllerFactory;

public class EditNotePresenter extends AddNotePresenter {

    private Disposable mLoadNoteSubscription;
    private Disposable mActionSubscription;
    private TaskNote mTaskNote;
    /**
     * Together with mTaskId, selects which note loadNote fetches.
     */
    private long mTaskNoteDate;

    public EditNotePresenter(String taskId, long taskNoteDate) {
        super(taskId);
        mTaskNoteDate = taskNoteDate;
    }

    @Override
    public void setView(AddNoteView view) {
        super.setView(view);
        // Runs after the base setView, so it overrides the add title the fragment set.
        mView.setTitle(MyApp.getApp().getString(R.string.add_note_title));
    }

    public void loadNote() {
        mLoadNoteSubscription = MyApp.getApp().getDataManager().getTaskNote(mTaskId,
                mTaskNoteDate).subscribe(taskNote -> {
            mTaskNote = taskNote;

            for (TaskDataField tdf : mTaskDataFields) {
                if (tdf.getId().equals("date")) {
                    tdf.setDefaultValues(String.valueOf(mTaskNote.getDate()));
                } else
                if (tdf.getId().equals("description")) {
                    tdf.setDefaultValues(String.valueOf(mTaskNote.getText()));
                } else
                if (tdf.getId().equals("result")) {
                    // Skipped when null, because String.valueOf would otherwise put the text
                    // "null" into the field.
                    if (mTaskNote.getResult() != null) {
                        tdf.setDefaultValues(String.valueOf(mTaskNote.getResult()));
                    }
                }
            }

            // Rebuilt because the old controllers were created from the earlier defaults;
            // validateFields reads this new list.
            mDataFieldControllers = DataFieldControllerFactory.create(mTaskDataFields);
            updateView();

        }, error -> Utils.logException(this, error));
    }

    @Override
    protected void performAction() {
        // Guards a confirm made before loadNote has delivered the note, clearing the loading state
        // set by confirmClicked.
        if (mTaskNote == null) {
            isViewLoading = false;
            mView.setLoading(isViewLoading);
            mView.showError(MyApp.getApp().getString(R.string.add_note_error));
            return;
        }
        // Mutates the loaded note in place, and the same object is sent to updateTaskNote.
        mTaskNote.setText(mTitleText);
        mTaskNote.setResult(mResultText);
        mTaskNote.setDate(mDatetime);

        mActionSubscription = MyApp.getApp().getDataManager().updateTaskNote(mTaskNote).subscribe(result -> {
            if (result) {
                // On success loading is left on, since the view closes right away.
                mView.showSuccess(MyApp.getApp().getString(R.string.add_note_successful));
                mView.close();
                MyApp.getApp().getDataManager().getBus().post(new TaskNotesUpdatedEvent(mTaskId));
            } else {
                isViewLoading = false;
                mView.setLoading(isViewLoading);
                mView.showError(MyApp.getApp().getString(R.string.add_note_error));
            }
        }, throwable -> {
            isViewLoading = false;
            mView.setLoading(isViewLoading);
            mView.showError(Utils.getErrorMessageThrowable(throwable));
        });
    }

    @Override
    public void freeResources() {
        super.freeResources();
        // Each subscription may be null if loadNote was never called or no update was sent.
        if (mLoadNoteSubscription != null) {
            mLoadNoteSubscription.dispose();
        }
        if (mActionSubscription != null) {
            mActionSubscription.dispose();
        }
    }
}
