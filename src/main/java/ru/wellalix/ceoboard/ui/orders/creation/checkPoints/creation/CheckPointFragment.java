/*
 * Fragment that shows the checkpoint form and switches between creating a checkpoint and editing
 * one. The choice depends on whether its arguments carry a point id. User taps on the date and
 * time fields go to the presenter, which calls back into openDatePicker or openTimePicker. The
 * picker results return through onActivityResult and go back to the presenter, which echoes them
 * into the fields through setDate and setTime. The toolbar action validates the fields and hands
 * theme and description to the presenter's confirm.
 */
package ru.wellalix.ceoboard.ui.orders.creation.checkPoints.creation;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import ru.wellalix.ceoboard.MyApp;
import ru.wellalix.ceoboard.R;
import ru.wellalix.ceoboard.ui.abstracts.BaseFragment;
import ru.wellalix.ceoboard.ui.tasks.utils.DateHolder;
import ru.wellalix.ceoboard.ui.widget.WellalixEditText;
import ru.wellalix.ceoboard.ui.widget.dialogs.BasePickerDialog;
import ru.wellalix.ceoboard.ui.widget.dialogs.DateSelectDialogFragment;
import ru.wellalix.ceoboard.ui.widget.dialogs.TimeSelectDialogFragment;

public class CheckPointFragment extends BaseFragment implements CheckPointView {

    /**
     * Argument keys a caller uses to pass an existing checkpoint; a non-null ARG_POINT_ID puts the
     * screen in edit mode.
     */
    public static final String ARG_POINT_ID = "ARG_POINT_ID";
    public static final String ARG_POINT_DATE = "ARG_POINT_DATE";
    public static final String ARG_POINT_THEME = "ARG_POINT_THEME";
    public static final String ARG_POINT_DESCRIPTION = "ARG_POINT_DESCRIPTION";

    /**
     * Renders the date field as abbreviated weekday, two-digit day, abbreviated month and
     * four-digit year, in the device locale.
     */
    SimpleDateFormat dateSdf = new SimpleDateFormat("EE, dd MMM yyyy", Locale.getDefault());

    /**
     * These two codes only need to differ: onActivityResult uses them to tell date results from
     * time results.
     */
    private static final int REQUEST_CODE_DATE_PICK = 123;
    private static final int REQUEST_CODE_TIME_PICK = 432;

    private WellalixEditText mTheme;
    private WellalixEditText mDate;
    private WellalixEditText mTime;
    private WellalixEditText mDescription;
    private Toolbar mToolbar;

    private CheckPointPresenter mPresenter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // With an id present, the modification presenter is seeded with the stored deadline
        // millis, theme and description. A missing date key makes getLong return 0.
        if (args != null && args.getString(ARG_POINT_ID) != null) {
            String pointId = args.getString(ARG_POINT_ID);
            long pointDate = args.getLong(ARG_POINT_DATE);
            String pointTheme = args.getString(ARG_POINT_THEME);
            String pointDescription = args.getString(ARG_POINT_DESCRIPTION);
            mPresenter = new CheckPointModificationPresenter(pointId, pointDate,
                    pointTheme, pointDescription);
        } else {
            mPresenter = new CheckPointCreationPresenter();
        }
        // The retained instance keeps the presenter and its DateHolder across configuration
        // changes. The field texts are carried separately through the saved-state bundle.
        setRetainInstance(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Wrapping the activity context applies the checkpoint theme to this layout alone, leaving
        // the activity's theme unchanged.
        Context context = new ContextThemeWrapper(getActivity(), R.style.CheckPointCreationTheme);
        return inflater.cloneInContext(context).inflate(R.layout.fragment_order_check_point_create, container, false);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Each field writes its own state into the shared bundle; onViewStateRestored reads it
        // back.
        mTheme.saveInstanceToBundle(outState);
        mDate.saveInstanceToBundle(outState);
        mTime.saveInstanceToBundle(outState);
        mDescription.saveInstanceToBundle(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            mTheme.restoreInstanceFromBundle(savedInstanceState);
            mDate.restoreInstanceFromBundle(savedInstanceState);
            mTime.restoreInstanceFromBundle(savedInstanceState);
            mDescription.restoreInstanceFromBundle(savedInstanceState);
        }
        super.onViewStateRestored(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mTheme = (WellalixEditText) view.findViewById(R.id.theme);
        mTheme.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        mTheme.setValidator(text -> !text.toString().isEmpty(), getResources().getString(R.string.field_fill));
        mDate = (WellalixEditText) view.findViewById(R.id.date);
        // The date and time fields are not focusable, so their text is set only through the
        // pickers reached by the click listeners.
        mDate.setFocusable(false);
        mDate.setValidator(text -> !text.toString().isEmpty(),
                getString(R.string.check_point_validator_date));
        mTime = (WellalixEditText) view.findViewById(R.id.time);
        mTime.setFocusable(false);
        mTime.setValidator(text -> !text.toString().isEmpty(),
                getString(R.string.check_point_validator_time));
        mDescription = (WellalixEditText) view.findViewById(R.id.description);
        mDescription.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        mDescription.setSingleLine(false);
        // The description field has no validator, so it may be left empty.
        mTheme.setSingleLine(false);

        mToolbar = (Toolbar) view.findViewById(R.id.toolbar);
        mToolbar.inflateMenu(R.menu.menu_checkpoint_create);
        TextView mTitle = (TextView) view.findViewById(R.id.titleToolBar);
        mTitle.setText(getString(R.string.check_point_title));
        mToolbar.setOnMenuItemClickListener(item -> {
            // All three error displays run before the combined check. Because && stops at the
            // first false, this is what lets every invalid field show its error at once.
            mTime.displayErrorIfInvalid();
            mDate.displayErrorIfInvalid();
            mTheme.displayErrorIfInvalid();
            if (mTheme.isValid() && mDate.isValid() && mTime.isValid()) {
                mPresenter.confirm(mTheme.getText(), mDescription.getText());
            } else {
                showError(MyApp.getApp().getResources().getString(R.string.fill_all_fields_error));
            }
            return true;
        });

        setUpListeners();
        // Attaching comes last because the presenter immediately writes into mDate, mTime and the
        // title, which must already be found. Its title replaces the one set just above.
        mPresenter.setView(this);
    }

    private void setUpListeners() {
        mDate.setOnClickListener(v -> mPresenter.openDatePickerClicked());
        mTime.setOnClickListener(v -> mPresenter.openTimePickerClicked());
    }

    @Override
    public void openTimePicker(DateHolder dateHolder) {
        BasePickerDialog picker = new TimeSelectDialogFragment();
        Bundle arguments = new Bundle();
        // The current moment is passed as the earliest allowed time, and the holder's deadline
        // millis as the initial selection.
        arguments.putLong("min datetime", new Date().getTime());
        arguments.putLong("selected datetime", dateHolder.getDate());
        picker.setTargetRequestCode(REQUEST_CODE_TIME_PICK);
        picker.setArguments(arguments);
        picker.show(getChildFragmentManager(), "time picker");
    }

    @Override
    public void openDatePicker(DateHolder dateHolder) {
        DateSelectDialogFragment picker = new DateSelectDialogFragment();
        Bundle arguments = new Bundle();
        // The date picker also receives the selected hour and minute, along with the current
        // moment as the minimum date.
        arguments.putInt("selected minute", dateHolder.getMinute());
        arguments.putInt("selected hour", dateHolder.getHour());
        arguments.putInt("argument selected day", dateHolder.getDay());
        arguments.putInt("argument selected month", dateHolder.getMonth());
        arguments.putInt("argument selected year", dateHolder.getYear());
        arguments.putLong("argument min date", new Date().getTime());
        picker.setArguments(arguments);
        picker.setTargetRequestCode(REQUEST_CODE_DATE_PICK);
        picker.show(getChildFragmentManager(), "fragment date picker");
    }

    @Override
    public void setDate(int day, int month, int year) {
        // This only reorders the arguments: the view interface takes day first, the formatter
        // takes year first.
        onDatePicked(year, month, day);
    }

    @Override
    public void setTime(int hour, int minute) {
        onTimePicked(hour, minute);
    }

    @Override
    public void setTheme(String theme) {
        mTheme.setText(theme);
    }

    @Override
    public void setDescription(String description) {
        mDescription.setText(description);
    }

    @Override
    public void setViewTitle(String title) {
        // This uses getView(), so it works only once the fragment's view exists, as it does when
        // the presenter attaches from onViewCreated.
        TextView mTitle = (TextView) getView().findViewById(R.id.titleToolBar);
        mTitle.setText(title);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The request code picks which dialog's extractors read the result intent. The values go
        // to the presenter rather than straight to the fields.
        if (requestCode == REQUEST_CODE_DATE_PICK) {
            int y = DateSelectDialogFragment.getYearFromIntent(data);
            int m = DateSelectDialogFragment.getMonthFromIntent(data);
            int d = DateSelectDialogFragment.getDayFromIntent(data);
            mPresenter.datePicked(y, m, d);
        }
        if (requestCode == REQUEST_CODE_TIME_PICK) {
            int h = TimeSelectDialogFragment.getHourFromIntent(data);
            int m = TimeSelectDialogFragment.getMinuteFromIntent(data);
            mPresenter.timePicked(h, m);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void onTimePicked(int h, int m) {
        // Zero-pads both parts, so hour 9 and minute 5 become "09:05".
        mTime.setText(String.format("%02d:%02d", h, m));
    }

    private void onDatePicked(int y, int m, int d) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.DAY_OF_MONTH, d);
        // The month goes straight into Calendar.MONTH, which counts from 0, so the value must
        // follow Calendar's numbering.
        c.set(Calendar.MONTH, m);
        c.set(Calendar.YEAR, y);
        mDate.setText(dateSdf.format(c.getTimeInMillis()));
    }

    @Override
    public void close() {
        // Closing goes through the activity's back handling instead of removing the fragment
        // directly.
        getActivity().onBackPressed();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        hideKeyBoard();
    }
}
