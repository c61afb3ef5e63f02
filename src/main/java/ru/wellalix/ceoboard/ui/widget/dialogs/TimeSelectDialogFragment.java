/*
 * Shows a 24-hour time picker preset from an optional selected-datetime argument, or from the
 * current time when that argument is absent. An optional minimum-datetime argument adds a rule.
 * The picked hour and minute are placed on the selected date at second 59, and that moment must
 * fall after the minimum. While the user scrolls, a snackbar warns about invalid times. A
 * confirmed valid time is reported to the parent fragment's onActivityResult and also published as
 * an EventTime on the Rx bus. The static helpers read the hour, minute and token back out of the
 * result Intent.
 */
package ru.wellalix.ceoboard.ui.widget.dialogs;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TimePicker;

import java.util.Calendar;

import ru.wellalix.ceoboard.MyApp;
import ru.wellalix.ceoboard.R;
import ru.wellalix.ceoboard.models.events.EventTime;
import ru.wellalix.ceoboard.ui.abstracts.UiUtils;

public class TimeSelectDialogFragment extends OkCancelPickerDialog {

    public static final String ARGUMENT_SELECTED_DATETIME = "selected datetime";
    public static final String ARGUMENT_COMMUNICATION_TOKEN = "communication token";
    public static final String ARGUMENT_MINIMUM_DATETIME = "min datetime";

    /**
     * Used both as the resultCode for the parent and as the request code stored in the bus event.
     */
    public static final int RESULT_TIME_PICKED = 1234;

    public static final String RESULT_HOUR = "hour";
    public static final String RESULT_MINUTE = "minute";
    public static final String RESULT_COMMUNICATION_TOKEN = "res com token";

    private int mSelectedHour;
    private int mSelectedMinute;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The final true selects 24-hour mode, so hours arrive as 0–23.
        return new TimePickerDialog(getActivity(),
                R.style.AlertDialogBlueNew,
                this::onTimeSet,
                getSelectedHour(),
                getSelectedMinute(),
                true) {
            Calendar calendar = Calendar.getInstance();

            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                super.onTimeChanged(view, hourOfDay, minute);
                // Mirrors every wheel change into the fields, so the minimum check and the OK
                // listener see the time currently shown.
                mSelectedHour = hourOfDay;
                mSelectedMinute = minute;
                int currentHour = calendar.get(Calendar.HOUR_OF_DAY);
                int currentMinute = calendar.get(Calendar.MINUTE);

                // This only warns and blocks nothing; it fires on every change while the shown
                // time is invalid.
                if (usingMinimumDatetime() && !minDateConditionSatisfied()) {
                    UiUtils.showSnackbar(view,
                            getString(R.string.time_select_dialog_error));
                }
            }
        };
    }

    /**
     * Uses the selected datetime's hour when given, otherwise the current hour; getSelectedMinute
     * works the same way.
     */
    private int getSelectedHour() {
        Calendar c = Calendar.getInstance();
        if (usingSelectedDatetime()) {
            c.setTimeInMillis(getSelectedDatetime());
        }
        return c.get(Calendar.HOUR_OF_DAY);
    }

    private int getSelectedMinute() {
        Calendar c = Calendar.getInstance();
        if (usingSelectedDatetime()) {
            c.setTimeInMillis(getSelectedDatetime());
        }
        return c.get(Calendar.MINUTE);
    }

    /**
     * -1 is the sentinel that getLong returns for a missing argument.
     */
    private boolean usingSelectedDatetime() {
        return getArguments() != null && getSelectedDatetime() != -1;
    }

    private void onTimeSet(TimePicker view, int h, int m) {
        // The tag marks the picker once the first delivery has happened, so later onTimeSet calls
        // for the same view send nothing again.
        if (view.getTag() == null) {
            view.setTag("PICKED");
            mSelectedHour = h;
            mSelectedMinute = m;
            // When the minimum is not satisfied, no result is delivered.
            if (!usingMinimumDatetime() || minDateConditionSatisfied()) {
                returnResultToCaller();
            }
        }
    }

    /**
     * Выбранное время (в конце минуты) должно быть позже минимального
     */
    private boolean minDateConditionSatisfied(){
        // Takes the selected date, including its milliseconds, and replaces the hour, minute and
        // second. With a minimum of 14:30:20 on that day, picking 14:30 gives 14:30:59 and passes,
        // while 14:29 gives 14:29:59 and fails.
        Calendar resultCalendar = Calendar.getInstance();
        resultCalendar.setTimeInMillis(getSelectedDatetime());
        resultCalendar.set(Calendar.HOUR_OF_DAY, mSelectedHour);
        resultCalendar.set(Calendar.MINUTE, mSelectedMinute);
        resultCalendar.set(Calendar.SECOND, 59);
        return resultCalendar.getTimeInMillis() > getMinimumDatetime();
    }

    private boolean usingMinimumDatetime() {
        return getArguments() != null && getMinimumDatetime() != -1;
    }

    /**
     * Returns -1 when no minimum was passed; usingMinimumDatetime relies on this.
     */
    private long getMinimumDatetime() {
        return getArguments().getLong(ARGUMENT_MINIMUM_DATETIME, -1);
    }

    private long getSelectedDatetime() {
        return getArguments().getLong(ARGUMENT_SELECTED_DATETIME, -1);
    }

    @Override
    protected View.OnClickListener getCancelButtonListener() {
        // Only closes the dialog and reports nothing.
        return v -> {
            getDialog().dismiss();
        };
    }

    @Override
    protected View.OnClickListener getOkButtonListener() {
        return v -> {
            // Reports before dismissing, so the result does not depend on the dialog still being
            // shown.
            returnResultToCaller();
            getDialog().dismiss();
        };
    }

    /**
     * The parent call happens only if a parent exists, but the bus event is always sent, so a
     * listener may receive both. Both carry the communication token from the arguments.
     */
    protected void returnResultToCaller() {
        Intent result = new Intent();
        result.putExtra(RESULT_HOUR, mSelectedHour);
        result.putExtra(RESULT_MINUTE, mSelectedMinute);
        result.putExtra(RESULT_COMMUNICATION_TOKEN, getArguments().getString(ARGUMENT_COMMUNICATION_TOKEN));

        if (getParentFragment() != null) {
            getParentFragment().onActivityResult(mTargetRequestCode, RESULT_TIME_PICKED, result);
        }

        EventTime et = new EventTime(mSelectedHour, mSelectedMinute);
        et.setCommunicationToken(getArguments().getString(ARGUMENT_COMMUNICATION_TOKEN));
        et.setRequestCode(RESULT_TIME_PICKED);

        MyApp.getApp().getDataManager().getRxBusSingleton().send(et);
    }

    public static int getHourFromIntent(Intent data) {
        // Returns 0 (midnight) when the extra is missing.
        return data.getIntExtra(RESULT_HOUR, 0);
    }

    public static int getMinuteFromIntent(Intent data) {
        return data.getIntExtra(RESULT_MINUTE, 0);
    }

    public static String getTokenFromIntent(Intent data) {
        // Returns null when no token was included.
        return data.getStringExtra(RESULT_COMMUNICATION_TOKEN);
    }
}
