/*
 * Holds the state of the note form and drives the screen for creating a note on a task. The
 * constructor defines three fields (a required date, a required description and an optional
 * result), and the factory turns them into controllers. setView and updateView push those
 * controllers to the view. On confirm, validateFields copies controller values into mDatetime,
 * mTitleText and mResultText and marks invalid required fields; only a fully valid form reaches
 * performAction, which sends the note through the data manager. On success it posts
 * TaskNotesUpdatedEvent and closes the view; on failure it clears loading and shows a message.
 */
package ru.wellalix.ceoboard.ui.tasks.info.pages.notes.add;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import ru.wellalix.ceoboard.MyApp;
import ru.wellalix.ceoboard.R;
import ru.wellalix.ceoboard.models.entity.enums.DataFieldType;
import ru.wellalix.ceoboard.models.entity.tasks.events.TaskDataField;
import ru.wellalix.ceoboard.models.events.TaskNotesUpdatedEvent;
import ru.wellalix.ceoboard.models.utils.Utils;
import ru.wellalix.ceoboard.ui.abstracts.BasePresenter;
import ru.wellalix.ceoboard.ui.tasks.data_fields.controllers.DataFieldController;
import ru.wellalix.ceoboard.ui.tasks.data_fields.util.DataFieldControllerFactory;
import ru.wellalix.ceoboard.ui.tasks.utils.DateHolder;

public class AddNotePresenter extends BasePresenter<AddNoteView> {
    /**
     * Kept here so updateView can restore the progress bar after the view is rebound.
     */
    protected boolean isViewLoading = false;
    protected String mResultText;
    protected long mDatetime;
    protected String mTitleText = "";
    /**
     * Null until the first picker callback, which lazily creates it seeded with the current date.
     */
    protected DateHolder dateHolder;

    protected String mTaskId;

    /**
     * Field definitions; EditNotePresenter rewrites their default values and rebuilds the
     * controllers from them.
     */
    protected List<TaskDataField> mTaskDataFields;

    protected List<DataFieldController> mDataFieldControllers;

    public AddNotePresenter (String taskId) {
        mTaskId = taskId;

        TaskDataField noteDateTimeDataField = new TaskDataField();
        noteDateTimeDataField.setId("date");
        noteDateTimeDataField.setTitle(MyApp.getApp().getString(R.string.tasks_note_date_title));
        noteDateTimeDataField.setPlaceholder(MyApp.getApp().getString(R.string.tasks_note_date_title));
        noteDateTimeDataField.setType(DataFieldType.DATETIME);
        // Defaults to the current time in whole seconds as text; for example, 12,345 ms becomes
        // "12".
        noteDateTimeDataField.setDefaultValues(Long.toString(new Date().getTime() / 1000));
        noteDateTimeDataField.setRequired(true);

        TaskDataField noteTitleDataField = new TaskDataField();
        noteTitleDataField.setId("description");
        noteTitleDataField.setTitle(MyApp.getApp().getString(R.string.tasks_note_title_title));
        noteTitleDataField.setPlaceholder(MyApp.getApp().getString(R.string.tasks_note_title_title));
        noteTitleDataField.setType(DataFieldType.STRING);
        noteTitleDataField.setRequired(true);

        TaskDataField noteResultDataField = new TaskDataField();
        noteResultDataField.setId("result");
        noteResultDataField.setTitle(MyApp.getApp().getString(R.string.tasks_note_result_title));
        noteResultDataField.setPlaceholder(MyApp.getApp().getString(R.string.tasks_note_result_title));
        // Not marked required, so validateFields reads its value without checking validity.
        noteResultDataField.setType(DataFieldType.STRING);

        mTaskDataFields = new ArrayList<>();
        mTaskDataFields.add(noteDateTimeDataField);
        mTaskDataFields.add(noteTitleDataField);
        mTaskDataFields.add(noteResultDataField);

        // Controllers follow the list order, which is the order the fields appear on screen.
        mDataFieldControllers = DataFieldControllerFactory.create(mTaskDataFields);
    }

    @Override
    public void setView(AddNoteView view) {
        super.setView(view);
        // Pushing state right away lets a rebound view redraw the current fields and loading flag.
        updateView();
    }

    protected void updateView() {
        mView.setLoading(isViewLoading);
        mView.showFields(mDataFieldControllers);
    }

    public void confirmClicked() {
        if (!validateFields()) {
            mView.showError(MyApp.getApp().getResources().getString(R.string.fill_all_fields_error));
        } else {
            // Loading is shown before the request starts and is cleared by each callback below.
            isViewLoading = true;
            mView.setLoading(isViewLoading);
            performAction();
        }
    }

    protected void performAction() {
        subscription = MyApp.getApp().getDataManager().addTaskNote(mTaskId,
                mDatetime,
                mTitleText,
                mResultText).subscribe(success -> {
            isViewLoading = false;
            mView.setLoading(isViewLoading);
            if (!success) {
                mView.showError(MyApp.getApp().getString(R.string.tasks_note_creating_error));
            } else {
                // Notifies bus listeners that this task's notes changed, before the screen closes.
                MyApp.getApp().getDataManager().getBus().post(new TaskNotesUpdatedEvent(mTaskId));
                mView.showSuccess(MyApp.getApp().getString(R.string.tasks_note_creating_successful));
                mView.close();
            }
        }, throwable -> {
            isViewLoading = false;
            mView.setLoading(isViewLoading);
            mView.showError(Utils.getErrorMessageThrowable(throwable));
        });
    }

    protected boolean validateFields() {
        boolean isError = false;
        // Visits every controller without stopping early, so all invalid required fields show
        // errors at once; for example, a valid date with an empty description still stores
        // mDatetime but returns false.
        for (DataFieldController controller : mDataFieldControllers) {

            if (controller.getTaskDataField().getId().equals("date")) {
                if (controller.isValid()) {
                    // The date controller's value is cast to Long; a different type would throw
                    // ClassCastException here.
                    mDatetime = (Long) controller.getValue().getValue();
                } else {
                    isError |= true;
                    controller.displayError(true);
                }
            } else
            if (controller.getTaskDataField().getId().equals("description")) {
                if (controller.isValid()) {
                    mTitleText = (String) controller.getValue().getValue();
                } else {
                    isError |= true;
                    controller.displayError(true);
                }
            } else
            if (controller.getTaskDataField().getId().equals("result")) {
                mResultText = (String) controller.getValue().getValue();
            }
        }
        return !isError;
    }

    /**
     * Falls back to the current date when nothing has been picked, without storing that fallback
     * in dateHolder.
     */
    public void dateSelectClicked() {
        DateHolder dt = dateHolder;
        if (dt == null) {
            dt = new DateHolder();
            dt.initWithCurrentDate();
        }
        mView.showDatePicker(dt, "date");
    }

    public void timeSelectClicked() {
        DateHolder dt = dateHolder;
        if (dt == null) {
            dt = new DateHolder();
            dt.initWithCurrentDate();
        }
        mView.showTimePicker(dt, "time");
    }

    public void titleTextChanged(String text) {
        mTitleText = text;
    }

    public void resultTextChanged(String text) {
        mResultText = text;
    }

    /**
     * Parts not yet picked keep the current date's values, because the holder is seeded with now
     * on first use.
     */
    public void timePicked(int hour, int minute) {
        if (dateHolder == null) {
            dateHolder = new DateHolder();
            dateHolder.initWithCurrentDate();
        }
        dateHolder.setHour(hour);
        dateHolder.setMinute(minute);
        mView.setDate(dateHolder);
    }

    public void datePicked(int year, int month, int day) {
        if (dateHolder == null) {
            dateHolder = new DateHolder();
            dateHolder.initWithCurrentDate();
        }
        dateHolder.setYear(year);
        dateHolder.setMonth(month);
        dateHolder.setDay(day);
        mView.setDate(dateHolder);
        // Chains into the time picker with the same holder, so choosing a date continues with
        // choosing a time.
        mView.showTimePicker(dateHolder, "time");
    }
}
