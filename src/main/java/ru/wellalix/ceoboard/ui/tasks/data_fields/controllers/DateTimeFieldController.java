/*
 * Lets the user pick a date and a time in two dialog fragments and reports the combination as
 * epoch seconds. Dialog results do not come back as return values but as events on the app's data
 * manager subscription. Each instance tags its requests with two random tokens, and onEvent
 * accepts only events carrying them, so two such fields on one screen never take each other's
 * results. The picked values live in selectedDate and selectedTime, updateDateTime copies them
 * into the two text fields, and getValue merges them. onDestroy disposes the subscription.
 */
package ru.wellalix.ceoboard.ui.tasks.data_fields.controllers;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;

import io.reactivex.disposables.CompositeDisposable;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.UUID;

import ru.wellalix.ceoboard.MyApp;
import ru.wellalix.ceoboard.R;
import ru.wellalix.ceoboard.models.entity.tasks.events.TaskDataField;
import ru.wellalix.ceoboard.models.events.EventDate;
import ru.wellalix.ceoboard.models.events.EventTime;
import ru.wellalix.ceoboard.ui.tasks.data_fields.DataFieldWellalixEditText;
import ru.wellalix.ceoboard.ui.tasks.data_fields.DataFieldValue;
import ru.wellalix.ceoboard.ui.widget.dialogs.DateSelectDialogFragment;
import ru.wellalix.ceoboard.ui.widget.dialogs.TimeSelectDialogFragment;

public class DateTimeFieldController extends DataFieldController<Long> {

    private static final SimpleDateFormat sdfDate = new SimpleDateFormat("dd.MM.yyyy");
    /**
     * 24-hour pattern; for example, 9:05 pm is shown as "21:05".
     */
    private static final SimpleDateFormat sdfTime = new SimpleDateFormat("HH:mm");
    protected DataFieldWellalixEditText mDate;
    protected DataFieldWellalixEditText mTime;
    /**
     * Random per instance; used to match dialog results to this controller.
     */
    private final String timeSelectCommunicationToken = UUID.randomUUID().toString();
    private final String dateSelectCommunicationToken = UUID.randomUUID().toString();
    private Calendar selectedDate;
    private Calendar selectedTime;
    private CompositeDisposable compositeSubscription;
    private String mDateErrorMessage;

    public DateTimeFieldController(TaskDataField taskDataField) {
        super(taskDataField);
        if (mTaskDataField != null) {
            try {
                // The default value is read as seconds and converted to milliseconds, so "60"
                // becomes 60000 ms. A null or non-numeric default throws, is caught, and leaves
                // both calendars null, so the field starts empty.
                long datetime = Long.parseLong(mTaskDataField.getDefaultValues()) * 1000;
                selectedDate = new GregorianCalendar();
                ((GregorianCalendar)selectedDate).setTimeInMillis(datetime);
                selectedTime = new GregorianCalendar();
                ((GregorianCalendar)selectedTime).setTimeInMillis(datetime);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        compositeSubscription = new CompositeDisposable();
        // Events are delivered through this subscription for as long as it lives, so it stays open
        // until onDestroy disposes it.
        MyApp.getApp().getDataManager().registerSubscription(compositeSubscription, this::onEvent);
    }

    private void onEvent(Object event) {
        if (event instanceof EventDate && ((EventDate) event).getCommunicationToken().equals(dateSelectCommunicationToken)) {
            handleEventDate((EventDate) event);
        }

        if (event instanceof EventTime && ((EventTime) event).getCommunicationToken().equals(timeSelectCommunicationToken)) {
            handleEventTime((EventTime) event);
        }
    }

    private void handleEventTime(EventTime event) {
        if (TextUtils.equals(event.getCommunicationToken(), timeSelectCommunicationToken)) {
            // When no time has been chosen yet, the new calendar is seeded from the selected date
            // so that it keeps that day. Only the hour and minute are then overwritten.
            if (selectedTime == null) {
                selectedTime = Calendar.getInstance();
                if (selectedDate != null) {
                    selectedTime.setTimeInMillis(selectedDate.getTimeInMillis());
                }
            }
            selectedTime.set(Calendar.HOUR_OF_DAY, event.getHour());
            selectedTime.set(Calendar.MINUTE, event.getMinute());
            updateDateTime();
        }
    }

    private void handleEventDate(EventDate event) {
        if (TextUtils.equals(event.getCommunicationToken(), dateSelectCommunicationToken)) {
            if (selectedDate == null) {
                selectedDate = Calendar.getInstance();
            }
            selectedDate.set(Calendar.YEAR, event.getYear());
            selectedDate.set(Calendar.MONTH, event.getMonth());
            selectedDate.set(Calendar.DAY_OF_MONTH, event.getDay());
            // Keeps the day parts of selectedTime the same as selectedDate, so both calendars
            // describe the same day.
            if (selectedTime != null) {
                selectedTime.set(Calendar.YEAR, event.getYear());
                selectedTime.set(Calendar.MONTH, event.getMonth());
                selectedTime.set(Calendar.DAY_OF_MONTH, event.getDay());
            }
            updateDateTime();

            // Prompt user to select time right after date was selected
            if (selectedTime == null) {
                new Handler(Looper.getMainLooper()).postDelayed(() -> DateTimeFieldController.this.onTimeClick(null), 200);
            }
        }
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.data_field_datetime;
    }

    @Override
    protected void viewCreated(View view) {

        mDate = view.findViewById(R.id.date);
        mTime = view.findViewById(R.id.time);
        // Text is not saved by the widgets themselves; updateDateTime rebuilds it from the
        // calendars each time the view is created.
        mDate.setSaveEnabled(false);
        mTime.setSaveEnabled(false);
        mTime.setDataFieldId(mTaskDataField.getId());
        mDate.setDataFieldId(mTaskDataField.getId());

        // Not focusable, so a tap runs the click listener that opens a dialog instead of bringing
        // up the keyboard.
        mDate.setFocusable(false);
        mDate.disableSuggestions();
        mTime.setFocusable(false);
        mTime.disableSuggestions();

        mDate.setOnClickListener(this::onDateClick);
        mTime.setOnClickListener(this::onTimeClick);


        mDate.setHint(getFormattedHint());
        mTime.setHint(hintFormatter.getFormattedHint(MyApp.getApp().getString(R.string.time_select_hint), mTaskDataField));

        mDateErrorMessage = view.getResources().getString(R.string.field_fill);
        mDate.setValidator(s -> !s.toString().isEmpty(), mDateErrorMessage);
        // The time field gets a single-space message, so it is marked invalid without repeating
        // the text shown under the date.
        mTime.setValidator(s -> !s.toString().isEmpty(), " ");

        // Fills the fields from the default value or from earlier picks when the view is rebuilt.
        updateDateTime();
    }

    /**
     * Any part that has been set clears the error, because displayError(false) runs for each
     * non-null calendar.
     */
    private void updateDateTime() {
        if (selectedDate != null) {
            mDate.setText(sdfDate.format(selectedDate.getTime()));
            displayError(false);
        }
        if (selectedTime != null) {
            mTime.setText(sdfTime.format(selectedTime.getTime()));
            displayError(false);
        }
    }

    private void onTimeClick(View view) {
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();

        TimeSelectDialogFragment frag = new TimeSelectDialogFragment();
        Bundle args = new Bundle();

        Calendar input;
        // When a time exists, input is the same object as selectedTime, so copying the date parts
        // below also changes selectedTime itself.
        if (selectedTime != null) {
            input = selectedTime;
        } else {
            input = Calendar.getInstance();
            input.setTime(new Date());
        }
        if (selectedDate != null) {
            input.set(Calendar.YEAR, selectedDate.get(Calendar.YEAR));
            input.set(Calendar.MONTH, selectedDate.get(Calendar.MONTH));
            input.set(Calendar.DAY_OF_MONTH, selectedDate.get(Calendar.DAY_OF_MONTH));
        }

        // The current moment is passed as the lower bound for the selectable datetime.
        args.putLong("min datetime", new Date().getTime());
        args.putLong("selected datetime", input.getTimeInMillis());
        args.putString("communication token", timeSelectCommunicationToken);

        frag.setArguments(args);
        frag.show(fragmentManager, "time_pick");
    }

    private void onDateClick(View view) {
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        Calendar selectedDateCalendar;
        if (selectedDate != null) {
            selectedDateCalendar = selectedDate;
        } else {
            selectedDateCalendar = Calendar.getInstance();
            selectedDateCalendar.setTime(new Date());
        }
        Calendar selectedTimeCalendar;
        if (selectedTime != null) {
            selectedTimeCalendar = selectedTime;
        } else {
            selectedTimeCalendar = Calendar.getInstance();
            selectedTimeCalendar.setTime(new Date());
        }


        Bundle args = new Bundle();
        // Parts that have not been chosen fall back to the current date and time, so the dialog
        // always opens with complete values.
        args.putInt("selected minute", selectedTimeCalendar.get(Calendar.MINUTE));
        args.putInt("selected hour", selectedTimeCalendar.get(Calendar.HOUR_OF_DAY));
        args.putInt("argument selected day", selectedDateCalendar.get(Calendar.DAY_OF_MONTH));
        args.putInt("argument selected month", selectedDateCalendar.get(Calendar.MONTH));
        args.putInt("argument selected year", selectedDateCalendar.get(Calendar.YEAR));
        long minDate = new Date().getTime();
        args.putLong("argument min date", minDate);
        args.putString("argument communication token", dateSelectCommunicationToken);

        DateSelectDialogFragment dateSelectDialogFragment = new DateSelectDialogFragment();
        dateSelectDialogFragment.setArguments(args);
        dateSelectDialogFragment.show(fragmentManager, "date_pick");
    }

    @Override
    public DataFieldValue<Long> getValue() {
        // Stays null unless both a date and a time have been chosen.
        DataFieldValue<Long> value = null;

        // Starts from the current moment, so seconds and milliseconds are not reset. Picking 14:30
        // yields 14:30 plus the current seconds, and the division by 1000 drops only the
        // milliseconds.
        Calendar result = Calendar.getInstance();
        if (selectedDate != null && selectedTime != null) {
            result.set(Calendar.YEAR, selectedDate.get(Calendar.YEAR));
            result.set(Calendar.MONTH, selectedDate.get(Calendar.MONTH));
            result.set(Calendar.DAY_OF_MONTH, selectedDate.get(Calendar.DAY_OF_MONTH));

            result.set(Calendar.HOUR_OF_DAY, selectedTime.get(Calendar.HOUR_OF_DAY));
            result.set(Calendar.MINUTE, selectedTime.get(Calendar.MINUTE));

            value = new DataFieldValue<>(mTaskDataField.getId(), result.getTimeInMillis() / 1000);
        }

        return value;
    }

    @Override
    public void onDestroy() {
        if (compositeSubscription != null) {
            compositeSubscription.dispose();
        }
    }

    @Override
    public boolean isValid() {
        // Uses the text fields' validators, so the view must already be inflated.
        return mDate.isValid() && mTime.isValid();
    }

    @Override
    protected void showError(boolean show) {
        // displayError can be called before inflate, when the fields are still null. The flag it
        // stores is applied later by inflate.
        if (mDate == null || mTime == null) {
            return;
        }
        if (show) {
            mDate.dislplayError(mDateErrorMessage);
            mTime.dislplayError(" ");
        } else {
            mDate.hideError();
            mTime.hideError();
        }
    }
}
