/*
 * Drives the checkpoint screen when a new checkpoint is being created. Date and time values from
 * the pickers are kept in one DateHolder. When a view attaches, the presenter writes the title,
 * date and time into it. On confirm it builds a CustomCheckpoint, posts an EventCheckPointCreated
 * on the app's bus and closes the view. The picker and confirm callbacks use mView, so setView
 * with a non-null view must come first.
 */
package ru.wellalix.ceoboard.ui.orders.creation.checkPoints.creation;

import java.util.UUID;

import ru.wellalix.ceoboard.MyApp;
import ru.wellalix.ceoboard.R;
import ru.wellalix.ceoboard.models.entity.orders.people.CustomCheckpoint;
import ru.wellalix.ceoboard.models.events.EventCheckPointCreated;
import ru.wellalix.ceoboard.ui.abstracts.BasePresenter;
import ru.wellalix.ceoboard.ui.tasks.utils.DateHolder;

public class CheckPointCreationPresenter extends BasePresenter<CheckPointView> implements CheckPointPresenter {

    /**
     * Holds the deadline as it is edited. The same object is handed to the view's pickers so they
     * open on the current selection.
     */
    private DateHolder mDateHolder = new DateHolder();

    public CheckPointCreationPresenter() {
        // The holder is filled in the constructor, before any view attaches, so the first setView
        // already has a date and time to display.
        mDateHolder.initWithCurrentDate();
    }

    @Override
    public void setView(CheckPointView view) {
        super.setView(view);
        // Passing null detaches the view; only a real view gets populated.
        if (view != null) {
            mView.setViewTitle(MyApp.getApp().getString(R.string.check_point_title));
            mView.setDate(mDateHolder.getDay(), mDateHolder.getMonth(), mDateHolder.getYear());
            mView.setTime(mDateHolder.getHour(), mDateHolder.getMinute());
        }
    }

    @Override
    public void datePicked(int year, int month, int day) {
        mDateHolder.setYear(year);
        mDateHolder.setMonth(month);
        mDateHolder.setDay(day);
        mView.setDate(day, month, year);
    }

    @Override
    public void timePicked(int hour, int minute) {
        mDateHolder.setHour(hour);
        mDateHolder.setMinute(minute);
        mView.setTime(hour, minute);
    }

    @Override
    public void confirm(String theme, String description) {
        CustomCheckpoint checkpoint = new CustomCheckpoint();
        // A fresh random id is made on every confirm, so each confirmation yields a distinct
        // checkpoint.
        checkpoint.setId(UUID.randomUUID().toString());
        checkpoint.setDeadline(mDateHolder.getDate());
        checkpoint.setDescription(description);
        checkpoint.setHeader(theme);
        MyApp.getApp().getDataManager().getBus().post(new EventCheckPointCreated(checkpoint));
        mView.close();
    }

    @Override
    public void openDatePickerClicked() {
        mView.openDatePicker(mDateHolder);
    }

    @Override
    public void openTimePickerClicked() {
        mView.openTimePicker(mDateHolder);
    }
}
