/*
 * Lets the user pick a date in a DatePicker inside an OK/Cancel dialog, starting from the year,
 * month and day in the arguments, or from today. An optional minimum instant bounds the picker and
 * is checked again on OK against the chosen day combined with an hour and minute from the
 * arguments. On OK with a valid date, the result goes to the parent fragment's onActivityResult
 * when there is a parent, and as an EventDate on the app's rx bus. Both carry the caller's
 * communication token. Otherwise a snackbar is shown, and the dialog closes either way.
 */
package ru.wellalix.ceoboard.ui.widget.dialogs;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;

import java.util.Calendar;

import ru.wellalix.ceoboard.MyApp;
import ru.wellalix.ceoboard.R;
import ru.wellalix.ceoboard.models.events.EventDate;
import ru.wellalix.ceoboard.ui.abstracts.UiUtils;

/**
 * Диалог для выбора даты.
 */
public class DateSelectDialogFragment extends OkCancelPickerDialog {

    public static final String ARGUMENT_SELECTED_YEAR = "argument selected year";

    /**
     * Months are zero-based like Calendar.MONTH and DatePicker, so January is 0 both here and in
     * RESULT_SELECTED_MONTH.
     */
    public static final String ARGUMENT_SELECTED_MONTH = "argument selected month";

    public static final String ARGUMENT_SELECTED_DAY = "argument selected day";

    public static final String RESULT_SELECTED_YEAR = "result selected year";

    public static final String RESULT_SELECTED_MONTH = "result selected month";

    public static final String RESULT_SELECTED_DAY = "result selected day";

    /**
     * Наименьшая разрешеная для выбора дата.
     */
    public static final String ARGUMENT_MIN_DATE = "argument min date";

    /**
     * Hour and minute are used only by the minimum-date check on OK and are never shown in the
     * picker.
     */
    public static final String ARGUMENT_SELECTED_HOUR = "selected hour";

    public static final String ARGUMENT_SELECTED_MINUTE = "selected minute";

    /**
     * Copied unchanged into the result intent and the EventDate, so the receiver can tell which
     * request is being answered.
     */
    public static final String ARGUMENT_COMMUNICATION_TOKEN = "argument communication token";

    public static final String RESULT_COMMUNICATION_TOKEN = "result communication token";

    /**
     * Used both as the result code passed to the parent fragment and as the request code of the
     * published EventDate.
     */
    public static final int RESULT_CODE_DATE_PICKED = 423;

    private DatePicker mDatePicker;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_date_picker, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mDatePicker = getDatePicker(view);
        setUpPicker();
    }

    private void setUpPicker() {
        initDatePickerWithMinDateIfNeeded();
        hideBuggedCalendarViewInAndroid4();
        mDatePicker.init(getSelectedYear(), getSelectedMonth(), getSelectedDay(), null);
    }

    /**
     * @see DatePicker#setMinDate(long)
     */
    private void initDatePickerWithMinDateIfNeeded() {
        if (usingMinDate()) {
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(getMinDate());
            // The bound is set one second before the given instant, so a minimum of 1,000,000 ms
            // gives the picker 999,000 ms. The Calendar round trip returns the same millis.
            mDatePicker.setMinDate(c.getTimeInMillis() - 1000);
        }
    }

    protected DatePicker getDatePicker(View view) {
        return (DatePicker) view.findViewById(R.id.date_picker);
    }

    /**
     * Только для 4 Андроида.
     */
    private void hideBuggedCalendarViewInAndroid4() {
        //if below LOLLIPOP
        if (Build.VERSION.SDK_INT < 21) {
            mDatePicker.setCalendarViewShown(false);
        }
    }

    private int getSelectedYear() {
        Calendar c = Calendar.getInstance();
        // A missing argument falls back to the current year. Month and day below work the same
        // way, with the current month and day of month.
        return getArguments().getInt(ARGUMENT_SELECTED_YEAR, c.get(Calendar.YEAR));
    }

    private int getSelectedMonth() {
        Calendar c = Calendar.getInstance();
        return getArguments().getInt(ARGUMENT_SELECTED_MONTH, c.get(Calendar.MONTH));
    }

    private int getSelectedDay() {
        Calendar c = Calendar.getInstance();
        return getArguments().getInt(ARGUMENT_SELECTED_DAY, c.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * @return Никогда не должен возвращать значение -1.
     */
    private int getSelectedMinute() {
        // A missing minute defaults to 59 and a missing hour to 23, so without them the check uses
        // the end of the chosen day. An explicit -1 means the current minute or hour instead.
        int selectedMinute = getArguments().getInt(ARGUMENT_SELECTED_MINUTE, 59);
        if (selectedMinute == -1) {
            selectedMinute = Calendar.getInstance().get(Calendar.MINUTE);
        }
        return selectedMinute;
    }

    /**
     * @return Никогда не должен возвращать значение -1.
     */
    private int getSelectedHour() {
        int selectedHour = getArguments().getInt(ARGUMENT_SELECTED_HOUR, 23);
        if (selectedHour == -1) {
            selectedHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        }
        return selectedHour;
    }

    private long getMinDate() {
        // -1 marks "no minimum", so usingMinDate is false when the argument is absent.
        return getArguments().getLong(ARGUMENT_MIN_DATE, -1);
    }

    private boolean usingMinDate() {
        return getMinDate() != -1;
    }

    @Override
    protected View.OnClickListener getCancelButtonListener() {
        return v -> getDialog().dismiss();
    }

    /**
     * Публикует событие и дает результат вызывающий стороне.
     */
    @Override
    protected View.OnClickListener getOkButtonListener() {
        return v -> {
            //условие необходимо выполнить даже при отсутствии ограничения снизу по дате
            if (minDateConditionSatisfied()) {
                Intent result = new Intent();
                result.putExtra(DateSelectDialogFragment.RESULT_SELECTED_YEAR, mDatePicker.getYear());
                result.putExtra(DateSelectDialogFragment.RESULT_SELECTED_MONTH, mDatePicker.getMonth());
                result.putExtra(DateSelectDialogFragment.RESULT_SELECTED_DAY, mDatePicker.getDayOfMonth());
                result.putExtra(DateSelectDialogFragment.RESULT_COMMUNICATION_TOKEN, getArguments().getString(ARGUMENT_COMMUNICATION_TOKEN));
                // With no parent fragment, only the bus event below delivers the date.
                if (getParentFragment() != null) {
                    getParentFragment().onActivityResult(mTargetRequestCode, RESULT_CODE_DATE_PICKED, result);
                }
                //Publish with rxBus
                EventDate edt = new EventDate(mDatePicker.getYear(), mDatePicker.getMonth(),
                        mDatePicker.getDayOfMonth());
                edt.setRequestCode(RESULT_CODE_DATE_PICKED);
                edt.setCommunicationToken(getArguments().getString(ARGUMENT_COMMUNICATION_TOKEN));
                MyApp.getApp().getDataManager().getRxBusSingleton().send(edt);
            } else {
                UiUtils.showSnackbar(getActivity().findViewById(android.R.id.content), getString(R.string.date_select_dialog));
            }
            // Runs for both outcomes, so a rejected date also closes the dialog after the
            // snackbar.
            getDialog().dismiss();
        };
    }

    private boolean minDateConditionSatisfied() {
        if (usingMinDate()) {
            // Starts from the current time, so the millisecond field keeps its current value; only
            // the fields from year through second are overwritten.
            Calendar c = Calendar.getInstance();
            c.set(Calendar.YEAR, mDatePicker.getYear());
            c.set(Calendar.MONTH, mDatePicker.getMonth());
            c.set(Calendar.DAY_OF_MONTH, mDatePicker.getDayOfMonth());
            c.set(Calendar.HOUR_OF_DAY, getSelectedHour());
            c.set(Calendar.MINUTE, getSelectedMinute());
            c.set(Calendar.SECOND, 59);
            // The chosen time must be strictly later than the minimum. Example: with a minimum of
            // 10:00 on some day and the default hour and minute, picking that day gives 23:59:59
            // and passes, while picking the day before gives 23:59:59 on that earlier day and
            // fails.
            return (c.getTimeInMillis() > getMinDate());
        }
        return true;
    }

    public static int getYearFromIntent(Intent data) {
        // Missing extras give 0 for the year, month and day.
        return data.getIntExtra(RESULT_SELECTED_YEAR, 0);
    }

    public static int getMonthFromIntent(Intent data) {
        return data.getIntExtra(RESULT_SELECTED_MONTH, 0);
    }

    public static int getDayFromIntent(Intent data) {
        return data.getIntExtra(RESULT_SELECTED_DAY, 0);
    }

    public static String getTokenFromIntent(Intent data) {
        return data.getStringExtra(RESULT_COMMUNICATION_TOKEN);
    }
}
