/*
 * Drives the same checkpoint screen for editing an existing checkpoint. It is built from the
 * checkpoint's id, deadline millis, theme and description. On attach it fills the title, both text
 * fields, the date and the time. Picker callbacks update the DateHolder and redisplay values read
 * back from it. Confirm builds a CustomCheckpoint that keeps the original id, posts an
 * EventCheckPointModificated on the app's bus and closes the view.
 */
package ru.wellalix.ceoboard.ui.orders.creation.checkPoints.creation;

import ru.wellalix.ceoboard.MyApp;
import ru.wellalix.ceoboard.R;
import ru.wellalix.ceoboard.models.entity.orders.people.CustomCheckpoint;
import ru.wellalix.ceoboard.models.events.EventCheckPointModificated;
import ru.wellalix.ceoboard.ui.abstracts.BasePresenter;
import ru.wellalix.ceoboard.ui.tasks.utils.DateHolder;

public class CheckPointModificationPresenter extends BasePresenter<CheckPointView> implements CheckPointPresenter {

    /**
     * The id is kept unchanged so that receivers of the event can match the edited checkpoint to
     * the existing one.
     */
    private String id;
    /**
     * Theme and description are used only to prefill the view; confirm takes the texts the user
     * submits.
     */
    private String theme;
    private String description;
    private DateHolder mDateHolder = new DateHolder();

    public CheckPointModificationPresenter(String id, long dateMillis, String theme,
                                           String description) {
        this.id = id;
        this.description = description;
        this.theme = theme;
        // The stored deadline seeds the holder, so the pickers open on the existing date and time.
        mDateHolder.initWithDateMillis(dateMillis);
    }

    @Override
    public void setView(CheckPointView view) {
        super.setView(view);
        if (view != null) {
            view.setViewTitle(MyApp.getApp().getString(R.string.check_point_modification_title));
            view.setTheme(theme);
            view.setDescription(description);
            view.setDate(mDateHolder.getDay(), mDateHolder.getMonth(), mDateHolder.getYear());
            view.setTime(mDateHolder.getHour(), mDateHolder.getMinute());
        }
    }

    @Override
    public void datePicked(int year, int month, int day) {
        mDateHolder.setYear(year);
        mDateHolder.setMonth(month);
        mDateHolder.setDay(day);
        // The redisplayed values are read from the holder, not the arguments, so the view shows
        // whatever the holder now holds.
        mView.setDate(mDateHolder.getDay(), mDateHolder.getMonth(), mDateHolder.getYear());
    }

    @Override
    public void timePicked(int hour, int minute) {
        mDateHolder.setHour(hour);
        mDateHolder.setMinute(minute);
        mView.setTime(mDateHolder.getHour(), mDateHolder.getMinute());
    }

    @Override
    public void confirm(String theme, String description) {
        CustomCheckpoint checkpoint = new CustomCheckpoint();
        // Reusing the original id, instead of generating one, marks this as an update rather than
        // a new checkpoint.
        checkpoint.setId(id);
        checkpoint.setDeadline(mDateHolder.getDate());
        checkpoint.setDescription(description);
        checkpoint.setHeader(theme);
        MyApp.getApp().getDataManager().getBus().post(new EventCheckPointModificated(checkpoint));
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
