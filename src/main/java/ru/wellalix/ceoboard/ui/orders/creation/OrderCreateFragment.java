/*
 * An Android screen for composing an order. The fragment inflates its layout, binds every view in
 * onViewCreated and wires listeners that pass user actions to an OrderCreatePresenter. It also
 * implements OrderCreationView, so the presenter can push state back: dates, priority colours,
 * people chips, checkpoint counts, and which control sections are visible. Pickers open as child
 * dialog fragments that carry a communication token, and their results come back through
 * onActivityResult, matched by request code, before going to the presenter with that token. The
 * presenter is created once in onCreate and the instance is retained, so it outlives view
 * recreation while setView is called again for each new view.
 */
package ru.wellalix.ceoboard.ui.orders.creation;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import ru.wellalix.ceoboard.R;
import ru.wellalix.ceoboard.models.entity.NotificationChanel;
import ru.wellalix.ceoboard.models.entity.People;
import ru.wellalix.ceoboard.models.entity.enums.CheckpointsType;
import ru.wellalix.ceoboard.models.entity.enums.DayOfWeek;
import ru.wellalix.ceoboard.models.entity.enums.Importance;
import ru.wellalix.ceoboard.models.entity.orders.people.CustomCheckpoint;
import ru.wellalix.ceoboard.models.entity.tasks.FileAttachmentForView;
import ru.wellalix.ceoboard.ui.abstracts.BaseFragment;
import ru.wellalix.ceoboard.ui.abstracts.UiUtils;
import ru.wellalix.ceoboard.ui.abstracts.navigation.FragmentNavigator;
import ru.wellalix.ceoboard.ui.abstracts.navigation.FragmentType;
import ru.wellalix.ceoboard.ui.orders.creation.checkPoints.CheckPointListFragment;
import ru.wellalix.ceoboard.ui.peoples.people_select.PeopleSelectFragment;
import ru.wellalix.ceoboard.ui.tasks.data_fields.controllers.importance.ImportanceAdapter;
import ru.wellalix.ceoboard.ui.tasks.utils.DateHolder;
import ru.wellalix.ceoboard.ui.widget.EntityCreateHeader;
import ru.wellalix.ceoboard.ui.widget.WellalixEditText;
import ru.wellalix.ceoboard.ui.widget.attachements.AttachmentFilesList;
import ru.wellalix.ceoboard.ui.widget.chips.abstracts.AbstractConverter;
import ru.wellalix.ceoboard.ui.widget.chips.abstracts.Chip;
import ru.wellalix.ceoboard.ui.widget.chips.chips_view.ChipSelectionListener;
import ru.wellalix.ceoboard.ui.widget.chips.chips_view.PeopleChipsView;
import ru.wellalix.ceoboard.ui.widget.chips.util.PeopleToChipConverter;
import ru.wellalix.ceoboard.ui.widget.dialogs.AlertDialogFragment;
import ru.wellalix.ceoboard.ui.widget.dialogs.BasePickerDialog;
import ru.wellalix.ceoboard.ui.widget.dialogs.DateSelectDialogFragment;
import ru.wellalix.ceoboard.ui.widget.dialogs.MultiSelectDialogFragment;
import ru.wellalix.ceoboard.ui.widget.dialogs.SingleSelectDialogFragment;
import ru.wellalix.ceoboard.ui.widget.dialogs.TimeSelectDialogFragment;
import ru.wellalix.ceoboard.ui.widget.spinner.CEOBoardSpinner;
import ru.wellalix.ceoboard.ui.widget.spinner.OnSpinnerEventsListener;

public class OrderCreateFragment extends BaseFragment
        implements OrderCreationView {

    /**
     * Argument key for a person id. When it is present, onViewCreated hands the id to the
     * presenter through setIdPeople; when it is missing, nothing about a person is set.
     */
    public static final String PEOPLE_ID_KEY = "PEOPLE_ID_KEY";

    private CollapsingToolbarLayout mCollapsingLayout;
    private EntityCreateHeader mHeader;
    private WellalixEditText mTheme;
    private CEOBoardSpinner mImportanceSpinner;
    private AppBarLayout mAppBar;
    private ViewGroup mPeriodClickable;
    private ViewGroup mInformClickable;
    private ViewGroup mControlClickable;
    private ViewGroup mAllowEditingClickable;
    private TextView mDateFrom;
    private TextView mTimeFrom;
    private TextView mCheckpointsTypeText;
    private TextView mControlText;
    private TextView mAllowEditingText;
    private ViewGroup mDaysOfWeekClickable;
    private TextView mDaysOfWeekText;
    private ViewGroup mControlPointsClickable;
    private SwitchCompat mControlSwitch;
    private SwitchCompat mAllowEditingSwitch;
    private TextView mInformText;
    private PeopleChipsView mAssigneesChips;
    private TextView assigneesError;
    private Toolbar mToolbar;
    private PeopleChipsView mAuditorsChips;
    private AlertDialog mDialog;
    /**
     * Request codes that onActivityResult uses to tell a date-picker result from a time-picker
     * result. They must stay distinct from each other and from CHOOSE_FILE_REQUEST_CODE, or a
     * result would be routed to the wrong branch.
     */
    private static final int REQUEST_CODE_DATE_PICK = 0x00000017;
    private static final int REQUEST_CODE_TIME_PICK = 0x00000020;

    /**
     * One formatter serves both the header date and the "date from" field, so both show an
     * abbreviated weekday, day, abbreviated month and year in the device locale.
     */
    private SimpleDateFormat dateSdf = new SimpleDateFormat("EE, dd MMM yyyy", Locale.getDefault());
    /**
     * Converts presenter-owned People lists into chips; both the assignee and auditor chip views
     * are refilled through it.
     */
    private AbstractConverter<People, Chip> mPersonToChipAdapter = new PeopleToChipConverter();
    private TextView mAssigneesText;
    private TextView mCheckpointsCountText;
    /**
     * Status bar colour last computed by paintItPriorityColor. It stays 0 until a priority is
     * painted, and onResume reapplies it so the colour is restored after the screen comes back to
     * the foreground.
     */
    private int colorStatusBar;
    private ProgressBar mProgressBar;
    private TextView mAuditorsText;
    private WellalixEditText mDescriptionEt;
    private TextView mImportanceText;

    /**
     * Request code for the system file chooser. onActivityResult acts on it only when the result
     * is RESULT_OK.
     */
    private static final int CHOOSE_FILE_REQUEST_CODE = 127;
    private AttachmentFilesList attachmentFilesList;
    /**
     * Mirrors the last call to displayControlDetails; the presenter reads it back through
     * getIsControlOn.
     */
    private boolean isControlOn = false;

    private OrderCreatePresenter mPresenter;

    /**
     * Only inflates the layout; all view lookups and listener wiring happen in onViewCreated, once
     * the hierarchy exists.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_order_create, container, false);
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Retaining the instance means onCreate is not run again on a configuration change, so the
        // same presenter, with its selections, survives while the view fields are rebound in
        // onViewCreated.
        setRetainInstance(true);
        mPresenter = new OrderCreatePresenter();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The toolbar is bound in onViewCreated, which always precedes onResume, so it is safe to
        // touch here; the title is reset to the default and the stored status bar colour is
        // applied again.
        mToolbar.setTitle(R.string.order_create_title);

        setColorStatusBar(colorStatusBar);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mCollapsingLayout = view.findViewById(R.id.toolbar_layout);

        mHeader = view.findViewById(R.id.header);
        mTheme = view.findViewById(R.id.theme);

        mTheme.setFocusable(true);
        // Hides the soft keyboard when the theme field loses focus, so the keyboard does not
        // linger after the user moves to another control.
        mTheme.setOnFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus) {
                hideKeyBoard();
            }
        });

        mImportanceSpinner = view.findViewById(R.id.priority_spinner);
        mAppBar = view.findViewById(R.id.appbar);
        mPeriodClickable = view.findViewById(R.id.periodClickable);
        mInformClickable = view.findViewById(R.id.inform_clickable);
        mControlSwitch = view.findViewById(R.id.controlSwitch);
        mControlClickable = view.findViewById(R.id.control_clickable);
        mAllowEditingClickable = view.findViewById(R.id.allow_editing_clickable);
        // This field is declared further down in the class, next to setUpListenrs; field order
        // does not matter in Java.
        mDateTimeFromClickable = view.findViewById(R.id.datetime_from_clickable);
        mDateFrom = view.findViewById(R.id.date_from);
        mTimeFrom = view.findViewById(R.id.time_from);
        mAllowEditingSwitch = view.findViewById(R.id.allow_editing_switch);
        mCheckpointsTypeText = view.findViewById(R.id.checkpointsTypeText);
        mControlText = view.findViewById(R.id.control_text);
        mAllowEditingText = view.findViewById(R.id.allow_editing_text);
        mDaysOfWeekClickable = view.findViewById(R.id.daysOfWeekClickable);
        mDaysOfWeekText = view.findViewById(R.id.daysOfWeekText);
        mControlPointsClickable = view.findViewById(R.id.add_control_points_clickable);
        mInformText = view.findViewById(R.id.inform_text);
        mAssigneesChips = view.findViewById(R.id.assignees_chips);
        assigneesError = view.findViewById(R.id.assignees_error);
        mAuditorsChips = view.findViewById(R.id.auditors_chips);
        mAssigneesText = view.findViewById(R.id.assignees_text);
        mToolbar = view.findViewById(R.id.toolbar);
        mCheckpointsCountText=view.findViewById(R.id.control_points_text);

        mDescriptionEt = view.findViewById(R.id.description_text);
        mDescriptionEt.setFocusable(true);
        mDescriptionEt.setSingleLine(false);

        mDescriptionEt.setOnFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus) {
                hideKeyBoard();
            }
        });

        mAuditorsText = view.findViewById(R.id.controllers_text);
        mProgressBar = view.findViewById(R.id.progress_bar);
        mImportanceText = view.findViewById(R.id.importance_text);

        attachmentFilesList = view.findViewById(R.id.file_attachments_list);
        // Switches the list into editing mode and routes the add, remove and upload callbacks to
        // the presenter, which owns the attachment set and later pushes it back through
        // updateAttachments.
        attachmentFilesList.setAddAttachmentsFilesMode(true);

        attachmentFilesList.setOnAddFileClickListener(() ->
                mPresenter.addNewFileClicked());
        attachmentFilesList.setRemoveFileClickListener(
                fileid -> mPresenter.removeFileClicked(fileid));
        attachmentFilesList.setUploadFileClickListener(
                uri -> mPresenter.addNewFile(uri));

        // Every view is bound before listeners are attached and before setView, because the
        // OrderCreationView methods the presenter calls all dereference these fields.
        setUpListenrs();
        setUpChips();
        setUpMenu();

        setUpImportanceSpinner();

        mPresenter.setView(this);
        // Arguments are optional. The base-document id and type are forwarded even when their keys
        // are absent, in which case Bundle.getString yields null; the person id is forwarded only
        // when it is non-null.
        if (getArguments()!=null)
        {
            mPresenter.setDocumentBaseFromValues(
                    getArguments().getString("BASE_DOCUMENT_ID_KEY"),
                    getArguments().getString("BASE_DOCUMENT_TYPE_KEY")
            );
            String idPeople = getArguments().getString(PEOPLE_ID_KEY);
            if (idPeople!=null) {
                mPresenter.setIdPeople(idPeople);
            }
        }

        // While the app bar is collapsed the toolbar shows the header's theme, or the default
        // order title when the theme is empty; while expanded the title is blanked because the
        // header itself is visible. For example, collapsing with an empty theme shows the default
        // title.
        mAppBar.addOnOffsetChangedListener((AppBarLayout.OnOffsetChangedListener) (appBarLayout, verticalOffset) -> {
            if (UiUtils.isAppBarCollapsed(appBarLayout, verticalOffset)) {
                String theme = mHeader.getTheme();
                mToolbar.setTitle((TextUtils.isEmpty(theme))
                        ? getResources().getString(R.string.order_create_title)
                        : theme
                );
            } else {
                mToolbar.setTitle("");
            }
        });
    }

    /**
     * Configures the priority spinner. The touch listener hides the keyboard and returns false so
     * the touch still reaches the spinner and opens it. The importance label is recoloured as the
     * spinner opens and closes, and the selected position goes to the presenter through
     * Importance.valueOf.
     */
    private void setUpImportanceSpinner() {
        mImportanceSpinner.setAdapter(new ImportanceAdapter());

        mImportanceSpinner.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                hideKeyBoard();
                return false;
            }
        });
        mImportanceSpinner.setSpinnerEventsListener(new OnSpinnerEventsListener() {
            @Override
            public void onSpinnerOpened() {
                mImportanceText.setTextColor(getWidgetActiveColor());
            }

            @Override
            public void onSpinnerClosed() {
                mImportanceText.setTextColor(getWidgetPassiveColor());
            }

            @Override
            public void onItemSelected(int i, long l) {
                mPresenter.importanceSelected(Importance.valueOf(i));

            }

            @Override
            public void onNothingSelected() {

            }
        });
    }

    /**
     * Clearing first stops the menu items from being added twice when onViewCreated runs again on
     * the retained fragment. Any menu item triggers validation of both assignees and the header
     * before the check, so every error is shown at once; the order is created only when the header
     * is valid and at least one assignee exists, otherwise a generic error is shown. Returning
     * true consumes the click.
     */
    private void setUpMenu() {
        mToolbar.getMenu().clear();
        mToolbar.inflateMenu(R.menu.menu_order_create);

        mToolbar.setOnMenuItemClickListener(item -> {
            validateAssignees(mPresenter.getSelectedAssignees().size());
            mHeader.validateWidgets();
            if (mHeader.isWidgetsValid() && mPresenter.getSelectedAssignees().size() !=0) {
                mPresenter.createOrderClicked();
            } else {
                showError(getResources().getString(R.string.fill_all_fields_error));
            }
            return true;
        });
    }

    /**
     * Wires both chip views to the presenter. Opening the assignee picker clears the assignee
     * error first. On deletion the presenter's list is updated before the chip is removed, keeping
     * the view and the model in step. Selecting a chip hides the keyboard and highlights the
     * section label, and unselecting restores the passive colour.
     */
    private void setUpChips() {
        mAssigneesChips.setAddClickListener(() -> {
            showAssigneesError(false);
            mPresenter.selectAssigneesClicked();
        });
        mAssigneesChips.setOnChipDeletedListener(chip -> {
            mPresenter.deletePeopleInSelectedAssignees(chip.getId());
            mAssigneesChips.removeChip(chip);
        });
        mAssigneesChips.setChipSelectionListener(new ChipSelectionListener() {
            @Override
            public void chipSelected(Chip chip) {
                hideKeyBoard();
                mAssigneesText.setTextColor(getWidgetActiveColor());
            }

            @Override
            public void chipUnselected(Chip chip) {
                mAssigneesText.setTextColor(getWidgetPassiveColor());
            }
        });
        mAuditorsChips.setAddClickListener(() -> mPresenter.selectAuditorsClicked());

        mAuditorsChips.setChipSelectionListener(new ChipSelectionListener() {
            @Override
            public void chipSelected(Chip chip) {
                hideKeyBoard();
                mAuditorsText.setTextColor(getWidgetActiveColor());
            }

            @Override
            public void chipUnselected(Chip chip) {
                mAuditorsText.setTextColor(getWidgetPassiveColor());
            }
        });

        mAuditorsChips.setOnChipDeletedListener(chip -> {
            mPresenter.deletePeopleInSelectedAuditors(chip.getId());
            mAuditorsChips.removeChip(chip);
        });
    }

    /**
     * Grey used for section labels that are not in use; getWidgetActiveColor below gives the
     * primary colour for labels being interacted with.
     */
    @ColorInt
    private int getWidgetPassiveColor() {
        return getResources().getColor(R.color.md_grey_400);
    }

    @ColorInt
    private int getWidgetActiveColor() {
        return getResources().getColor(R.color.primary);
    }

    private ViewGroup mDateTimeFromClickable;

    /**
     * Sets up click and change listeners. Tapping the control or allow-editing row only flips its
     * switch, so a row tap and a direct switch tap run the same change listener: that listener
     * hides the keyboard, makes the label black when on or grey when off, and notifies the
     * presenter. Each description change is pushed to the presenter at once, so it always holds
     * the current text; theme changes arrive through the header's listener instead.
     */
    private void setUpListenrs() {
        mPeriodClickable.setOnClickListener(view -> mPresenter.selectCheckpointsTypeClicked());
        mDaysOfWeekClickable.setOnClickListener(view -> mPresenter.selectDaysOfWeekClicked());
        mInformClickable.setOnClickListener(view -> mPresenter.selectInformTypeClicked());
        mAssigneesChips.setOnClickListener(v -> mPresenter.selectAssigneesClicked());
        mAuditorsChips.setOnClickListener(v-> mPresenter.selectAuditorsClicked());
        mControlPointsClickable.setOnClickListener(v->mPresenter.selectCheckPointsClicked());

        mDateFrom.setOnClickListener(v->mPresenter.dateFromClicked());
        mTimeFrom.setOnClickListener(v->mPresenter.timeFromClicked());
        mHeader.setOnDateClickListener(() -> mPresenter.datePickClicked());
        mHeader.setOnTimeClickListener(() -> mPresenter.timePickClicked());
        mHeader.setOnThemeChangedListener(newTheme -> mPresenter.themeChanged(newTheme));

        mControlClickable.setOnClickListener(view -> mControlSwitch.setChecked(!mControlSwitch.isChecked()));
        mAllowEditingClickable.setOnClickListener(view->mAllowEditingSwitch.setChecked(!mAllowEditingSwitch.isChecked()));

        mAllowEditingSwitch.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            hideKeyBoard();
            if (isChecked) {
                mAllowEditingText.setTextColor(getContext().getResources().getColor(R.color.black));
            } else {
                mAllowEditingText.setTextColor(getContext().getResources().getColor(R.color.md_grey_500));
            }
            mPresenter.allowEditingStatusChanged(isChecked);
        });

        mControlSwitch.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            hideKeyBoard();
            if (isChecked) {
                mControlText.setTextColor(getContext().getResources().getColor(R.color.black));
            } else {
                mControlText.setTextColor(getContext().getResources().getColor(R.color.md_grey_500));
            }
            mPresenter.controlStatusChanged(isChecked);
        });
        mDescriptionEt.addOnTextChangeListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {
                mPresenter.setDescription(s);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * The current time is passed as the minimum along with the holder's selected time in
     * milliseconds and the caller's token. The dialog is tagged with REQUEST_CODE_TIME_PICK, which
     * is the code onActivityResult matches for time results.
     */
    @Override
    public void showTimePicker(Importance priority, DateHolder date, String communicationToken) {
        BasePickerDialog fragment = new TimeSelectDialogFragment();

        Bundle args = new Bundle();
        args.putLong("min datetime", new Date().getTime());
        args.putLong("selected datetime", date.getDate());
        args.putString("communication token", communicationToken);

        fragment.setTargetRequestCode(REQUEST_CODE_TIME_PICK);
        fragment.setArguments(args);
        fragment.show(getChildFragmentManager(), "time picker");
    }

    /**
     * Unlike the time picker, the date picker receives the selection as separate minute, hour,
     * day, month and year values, with the current time as the minimum date; it is tagged with
     * REQUEST_CODE_DATE_PICK.
     */
    @Override
    public void showDatePicker(Importance priority, DateHolder date, String communicationToken) {
        DateSelectDialogFragment datePickDialogFragment = new DateSelectDialogFragment();

        Bundle args = new Bundle();
        args.putInt("selected minute", date.getMinute());
        args.putInt("selected hour", date.getHour());
        args.putInt("argument selected day", date.getDay());
        args.putInt("argument selected month", date.getMonth());
        args.putInt("argument selected year", date.getYear());
        args.putLong("argument min date", new Date().getTime());
        args.putString("argument communication token", communicationToken);

        datePickDialogFragment.setArguments(args);
        datePickDialogFragment.setTargetRequestCode(REQUEST_CODE_DATE_PICK);
        datePickDialogFragment.show(getChildFragmentManager(), "asdf");
    }

    /**
     * Dispatches by request code: date and time results are unpacked with their dialogs' static
     * helpers and forwarded together with the returned token, and a chosen file's Uri is handed to
     * the presenter only on RESULT_OK. The superclass is called last for any code not handled
     * here.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        /* date selection */
        if (requestCode == REQUEST_CODE_DATE_PICK) {
            int year = DateSelectDialogFragment.getYearFromIntent(data);
            int month = DateSelectDialogFragment.getMonthFromIntent(data);
            int day = DateSelectDialogFragment.getDayFromIntent(data);
            String token = DateSelectDialogFragment.getTokenFromIntent(data);
            onDatePicked(year, month, day, token);
        }

        /* time selection */
        if (requestCode == REQUEST_CODE_TIME_PICK) {
            int hour = TimeSelectDialogFragment.getHourFromIntent(data);
            int minute = TimeSelectDialogFragment.getMinuteFromIntent(data);
            String token = TimeSelectDialogFragment.getTokenFromIntent(data);
            onTimePicked(hour, minute, token);
        }

        /* file chosen */
        if (requestCode == CHOOSE_FILE_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            mPresenter.addNewFile(data.getData());
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Forwards a picked date together with the token read from the result, so the presenter
     * receives both the values and the token that came back with them.
     */
    private void onDatePicked(int year, int month, int day, String communicationToken) {
        mPresenter.datePicked(
                year,
                month,
                day,
                communicationToken
        );
    }

    private void onTimePicked(int hour, int minute, String token) {
        mPresenter.timePicked(hour, minute, token);
    }


    /**
     * Zero-pads both parts, so hour 9 and minute 5 become "09:05".
     */
    @Override
    public void setTime(int hour, int minute) {
        mHeader.setTime(String.format("%02d:%02d", hour, minute));
    }

    /**
     * getDate() is a millisecond long (it is also passed to putLong in showTimePicker);
     * DateFormat.format(Object) accepts it as a Number and formats it as that instant.
     */
    @Override
    public void setDate(DateHolder dateHolder) {
        mHeader.setDate(dateSdf.format(dateHolder.getDate()));
    }

    /**
     * валидация записей допущенных к администрированию задачи
     *
     * @param size - количество допущенных к администрированию записей
     */
    public void validateAssignees(int size) {
        // Called from the menu click before the create check; a size of 0 shows the error, and any
        // other size hides it.
        if (size == 0) {
            showAssigneesError(true);
        } else {
            showAssigneesError(false);
        }
    }

    /**
     * управление видимостью ошибки валидации записей допущенных к администрированию задачи
     * @param show - показать или скрыть ошибку
     */
    public void showAssigneesError(boolean show) {
        if (show) {
            assigneesError.setVisibility(View.VISIBLE);
        } else {
            assigneesError.setVisibility(View.GONE);
        }
    }

    @Override
    public void setTimeFrom(DateHolder dateHolder) {
        // Uses the same zero-padded HH:mm form as setTime, but writes to the standalone "time
        // from" field rather than the header.
        mTimeFrom.setText(String.format("%02d:%02d", dateHolder.getHour(), dateHolder.getMinute()));
    }

    @Override
    public void setLoading(boolean flag) {
        // INVISIBLE rather than GONE keeps the bar's layout space, so the content does not shift
        // when loading starts or stops.
        mProgressBar.setVisibility(flag ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void showCreateUnsyncronizedDialog() {
        String title = getString(R.string.order_create_dialog_save_title);
        String message = getString(R.string.order_create_dialog_save_message);
        String button1String = getString(R.string.order_create_dialog_save_btn_ok);
        String button2String = getString(R.string.order_create_dialog_save_btn_cancel);

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(title);
        builder.setMessage(message);

        builder.setPositiveButton(button1String,
                (dialog, arg1) -> mPresenter.createOrderUnsyncronized());
        builder.setNegativeButton(button2String, (dialog, arg1) -> {
            dialog.cancel();
        });
        builder.setCancelable(true);
        AlertDialogFragment alertDialogFragmentAll = AlertDialogFragment.newInstance();
        alertDialogFragmentAll.setBuilder(builder);
        alertDialogFragmentAll.show(getActivity().getSupportFragmentManager(), "fragmatent");

    }

    @Override
    public boolean getIsControlOn() {
        return isControlOn;
    }

    @Override
    public void setDateFrom(DateHolder dateHolder) {
        mDateFrom.setText(dateSdf.format(dateHolder.getDate()));
    }

    @Override
    public void setTheme(String theme) {
        mHeader.setTheme(theme);
    }

    @Override
    public void displayControlDetails(boolean display) {
        if (display){
            isControlOn = true;
            mPeriodClickable.setVisibility(View.VISIBLE);
            mInformClickable.setVisibility(View.VISIBLE);
            mAllowEditingClickable.setVisibility(View.VISIBLE);
            mAuditorsChips.setVisibility(View.VISIBLE);
            mAuditorsText.setVisibility(View.VISIBLE);
        }else {
            isControlOn = false;
            mPeriodClickable.setVisibility(View.GONE);
            mInformClickable.setVisibility(View.GONE);
            mAllowEditingClickable.setVisibility(View.GONE);
            mAuditorsChips.setVisibility(View.GONE);
            mAuditorsText.setVisibility(View.GONE);
        }
    }

    @Override
    public void displayAllowEditing(boolean isAllowed) {
        // setChecked fires the switch's change listener when the state actually changes, so this
        // also recolours the label and reports the value back through allowEditingStatusChanged.
        mAllowEditingSwitch.setChecked(isAllowed);
    }

    @Override
    public void onDestroy() {
        // The presenter is released only when the fragment itself is destroyed, not when its view
        // is, which matches the retained-instance lifecycle.
        mPresenter.freeResources();
        super.onDestroy();
    }

    @Override
    public void dismissDialogs() {
        // mDialog is assigned only in showPrioritySelectDialog, so this cancels the most recent
        // priority dialog.
        mDialog.cancel();
    }

    @Override
    public void showPrioritySelectDialog(Importance priority, String communicationToken) {
        hideKeyBoard();
        AlertDialog.Builder priorityDialogBuilder =
                new AlertDialog.Builder(
                        getActivity(),
                        getThemeForPriority(mPresenter.getImportance()));
        CharSequence[] selectableItems = new CharSequence[]{
                Importance.HIGH.toRussianString(),
                Importance.NORMAL.toRussianString(),
                Importance.LOW.toRussianString()
        };

        priorityDialogBuilder.setSingleChoiceItems(selectableItems,
                getImportanceSelectionNumber(mPresenter.getImportance()),
                (dialogInterface, selection) -> {
                    mPresenter.prioritySelected(Importance.valueOf(selection));
                    dialogInterface.cancel();
                });
        priorityDialogBuilder.setTitle(getString(R.string.order_create_priority_dialog_title));

        AlertDialogFragment priorityDialogFragment = new AlertDialogFragment();
        priorityDialogFragment.setBuilder(priorityDialogBuilder);
        priorityDialogFragment.show(getActivity().getSupportFragmentManager(), "PriorityFragment");

        mDialog = priorityDialogFragment.getmDialog();
    }

    @Override
    public void displaySelectPeriodTypeDialog(Importance priority, CheckpointsType active, String communicationToken) {
        Bundle args = new Bundle();

        CharSequence[] selectableItems = new CharSequence[]{
                CheckpointsType.DAILY.toRussianString(),
                CheckpointsType.ON_BUISNESS_DAYS.toRussianString(),
                CheckpointsType.WEEKLY.toRussianString(),
                CheckpointsType.MO_WE_FR.toRussianString(),
                CheckpointsType.TU_TH.toRussianString(),
                CheckpointsType.MONTHLY.toRussianString(),
                CheckpointsType.AFTER_DEADLINE.toRussianString(),
                CheckpointsType.CUSTOM.toRussianString()
        };

        args.putCharSequenceArray("ksdfjg.a", selectableItems);
        args.putString("title", getString(R.string.order_create_period_dialog_title));
        args.putStringArray("selectable ids", CheckpointsType.idsArray());
        args.putString("communication token :)", communicationToken);
        args.putInt("asmd", active.toInt());

        SingleSelectDialogFragment fragment = new SingleSelectDialogFragment();
        fragment.setArguments(args);
        fragment.show(getChildFragmentManager(), "");

    }

    @Override
    public void showNotificationsDialog(Importance priority, List<NotificationChanel> possibleNotificationChannels, List<NotificationChanel> preselectedNotificationChannels, String token) {
        // With no possible channels there is nothing to choose from, so an error is shown and no
        // dialog opens.
        if (possibleNotificationChannels == null || possibleNotificationChannels.isEmpty()) {
            showError(getString(R.string.order_create_notification_empty_message));
            return;
        }

        int totalItemsCount = possibleNotificationChannels.size();
        CharSequence[] selectableNames = new CharSequence[totalItemsCount];
        String[] selectableIds = new String[totalItemsCount];

        // Fills parallel arrays, so the title at index i and the id at index i describe the same
        // channel.
        for (int i = 0; i < totalItemsCount; i++) {
            NotificationChanel chanel = possibleNotificationChannels.get(i);
            selectableNames[i] = chanel.getTitle();
            selectableIds[i] = chanel.getId();
        }

        Bundle args = new Bundle();

        args.putCharSequenceArray("SELECTABLE NAMES", selectableNames);
        args.putStringArray("SELECTABLE IDS", selectableIds);
        args.putString("DIALOG TITLE", getString(R.string.order_create_notification_dialog_title));
        args.putString("COMMUNICATION TOKEN", token);

        // A null preselection leaves the key out of the bundle entirely, whereas an empty list
        // stores an empty array.
        if (preselectedNotificationChannels != null) {
            int preselectedItemsCount = preselectedNotificationChannels.size();
            String[] preselectedIds = new String[preselectedItemsCount];
            for (int i = 0; i < preselectedItemsCount; i++) {
                NotificationChanel chanel = preselectedNotificationChannels.get(i);
                preselectedIds[i] = chanel.getId();
            }
            args.putStringArray("SELECTED ITEMS", preselectedIds);
        }

        DialogFragment fragment = new MultiSelectDialogFragment();
        fragment.setArguments(args);
        fragment.show(getChildFragmentManager(), "");
    }

    @Override
    public void setInformTypeText(String res) {
        mInformText.setText(res);
    }

    @Override
    public void close() {
        // Hides the keyboard before navigating back, so it does not remain over the previous
        // screen.
        hideKeyBoard();
        getActivity().onBackPressed();
    }

    @Override
    public void showDatetimeFrom(boolean isVisible) {
        final int visibility = isVisible ? View.VISIBLE : View.GONE;
        // Visibility is set only when it changes, which avoids a redundant layout request.
        if (mDateTimeFromClickable.getVisibility() != visibility)
            mDateTimeFromClickable.setVisibility(visibility);
    }

    @Override
    public void showDaysOfWeekDialog(Importance priority,
                                     List<DayOfWeek> selectedDays,
                                     List<DayOfWeek> possibleDays,
                                     String communicationToken) {
        // Both lists are dereferenced directly, so callers must pass non-null lists; an empty
        // selectedDays gives an empty preselection array. As with notifications, names and ids are
        // parallel arrays indexed the same way.
        String[] selectableIds = new String[possibleDays.size()],
                selectableNames = new String[possibleDays.size()],
                preselectedIds = new String[selectedDays.size()];
        for (int i = 0; i < possibleDays.size(); i++) {
            DayOfWeek day = possibleDays.get(i);
            selectableIds[i] = day.getId();
            selectableNames[i] = day.toRussianString();
        }
        for (int i = 0; i < selectedDays.size(); i++) {
            DayOfWeek day = selectedDays.get(i);
            preselectedIds[i] = day.getId();
        }

        Bundle args = new Bundle();

        args.putStringArray("SELECTABLE NAMES", selectableNames);
        args.putStringArray("SELECTABLE IDS", selectableIds);
        args.putStringArray("SELECTED ITEMS", preselectedIds);
        args.putString("DIALOG TITLE",
                getString(R.string.order_create_days_of_week_dialog_title));
        args.putString("COMMUNICATION TOKEN", communicationToken);

        MultiSelectDialogFragment fragment = new MultiSelectDialogFragment();
        fragment.setArguments(args);
        fragment.show(getChildFragmentManager(), "");
    }

    @Override
    public void setSelectedDays(List<DayOfWeek> daysOfWeek) {
        // Joins the short names with ", " and puts a single space after the last one, so two days
        // X and Y give "X, Y ". An empty list leaves the string empty, and the prompt message is
        // shown instead.
        String selectedDaysString = "";
        for (int i = 0; i < daysOfWeek.size(); i++) {
            DayOfWeek dayOfWeek = daysOfWeek.get(i);
            selectedDaysString += dayOfWeek.getShortRussianName();
            String delimeter = ", ";
            if (i == daysOfWeek.size() - 1) {
                delimeter = " ";
            }
            selectedDaysString += delimeter;
        }

        if (TextUtils.isEmpty(selectedDaysString)) {
            mDaysOfWeekText.setText(getString(R.string.order_create_select_days_message));
        } else {
            mDaysOfWeekText.setText(selectedDaysString);
        }
    }

    @Override
    public void displayDaysSelector(boolean display) {
        if (display) {
            mDaysOfWeekClickable.setVisibility(View.VISIBLE);
        } else {
            mDaysOfWeekClickable.setVisibility(View.GONE);
        }
    }

    @Override
    public void displayControlPoints(boolean display) {
        if (display) {
            mControlPointsClickable.setVisibility(View.VISIBLE);
        } else {
            mControlPointsClickable.setVisibility(View.GONE);
        }
    }

    @Override
    public void showPeopleSelectDialog(String selectAssigneesCommunicationToken,
                                       @Nullable List<People> selectedAssignees,
                                       String title) {

        Bundle arguments = new Bundle();

        ArrayList<String> ids = new ArrayList<>();
        if (selectedAssignees != null) {
            for (People people : selectedAssignees) {
                ids.add(people.getId());
            }
        }

        arguments.putString("COMMUNICATION TOKEN", selectAssigneesCommunicationToken);
        arguments.putStringArrayList("PRESELECTED IDS", ids);
        arguments.putString("TITLE", title);

        FragmentNavigator fragmentNavigator = (FragmentNavigator) getActivity();
        fragmentNavigator.addFragment(
                PeopleSelectFragment.class,
                arguments,
                FragmentType.CENTER);
    }

    @Override
    public void displaySelectedAssignees(@Nullable List<People> assignees) {
        mAssigneesChips.replaceAllChips(mPersonToChipAdapter.convert(assignees));
    }

    @Override
    public void displaySelectedAuditors(List<People> auditors) {
        mAuditorsChips.replaceAllChips(mPersonToChipAdapter.convert(auditors));
    }

    @Override
    public void showCheckPointsSelectDialog(ArrayList<CustomCheckpoint> checkpointList) {
        Bundle arguments = new Bundle();
        arguments.putParcelableArrayList("SELECTED CHECKPOINTS", checkpointList);

        FragmentNavigator fragmentNavigator = (FragmentNavigator) getActivity();
        fragmentNavigator.addFragment(
                CheckPointListFragment.class,
                arguments,
                FragmentType.CENTER);
    }

    @Override
    public void setCheckpointCount(int count) {
        if (count == 0) {
            mCheckpointsCountText.setText(getString(R.string.order_create_notification_error));
        } else {
            mCheckpointsCountText.setText(
                    String.format(
                            "%d контрольн%s точ%s",
                            count,
                            getEndingForCheck(count),
                            getEndingForPoints(count)
                    )
            );
        }
    }

    /**
     * Picks a Russian plural ending from the last two digits and the last digit. 11–14 always take
     * the third form, so 112 gives the third form. Otherwise a last digit of 1 gives the first
     * form (21 → first), 2–4 the second (3 → second), and anything else the third (25 → third).
     */
    private String getEndingForPoints(int n) {
        int lastTwo = n % 100;
        int last = n % 10;
        if (lastTwo >= 11 && lastTwo <= 14) {
            return "ек";
        }
        return last == 1 ? "ка" : last >= 2 && last <= 4 ? "ки" : "ек";
    }

    /**
     * Applies the same rule as getEndingForPoints to the adjective, so the two words always agree
     * for any count.
     */
    private String getEndingForCheck(int n) {
        int lastTwo = n % 100;
        int last = n % 10;
        if (lastTwo >= 11 && lastTwo <= 14) {
            return "ых";
        }
        return last == 1 ? "ая" : last >= 2 && last <= 4 ? "ые" : "ых";
    }

    @Override
    public void displayCheckpointsType(CheckpointsType selectedCheckpointType) {
        mCheckpointsTypeText.setText(selectedCheckpointType.toRussianString());


        if (selectedCheckpointType == CheckpointsType.WEEKLY) {
            mDaysOfWeekClickable.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void paintItPriorityColor(Importance priority) {
        int color = 0;
        if (getContext() != null) {
            switch (priority) {
                case LOW: {
                    color = getContext().getResources().getColor(R.color.dialog_grey_background);
                    colorStatusBar = color - 0x101010;
                    setColorStatusBar(colorStatusBar);
                    break;
                }
                case NORMAL: {
                    color = getContext().getResources().getColor(R.color.primary);
                    colorStatusBar = getContext().getResources().getColor(R.color.transparent_full);
                    break;
                }
                case HIGH: {
                    color = getContext().getResources().getColor(R.color.dialog_orange_background);
                    colorStatusBar = color - 0x101010;
                    break;
                }
            }
            setColorStatusBar(colorStatusBar);
            mAppBar.setBackgroundColor(color);
            mToolbar.setBackgroundColor(color);
            mCollapsingLayout.setContentScrimColor(color);
        }
    }

    @Override
    public void displayPriority(Importance importance) {
        // The spinner position comes from Importance.asInteger(), while spinner selections go back
        // to the presenter through Importance.valueOf(position).
        mImportanceSpinner.setSelection(importance.asInteger());
    }

    /**
     * Gives the position of an importance in the priority dialog's HIGH, NORMAL, LOW list, and -1
     * for any other value; in setSingleChoiceItems a checked index of -1 means no item is
     * pre-checked.
     */
    public static int getImportanceSelectionNumber(Importance importance) {
        int importanceSelection = -1;
        switch (importance) {
            case HIGH: {
                importanceSelection = 0;
                break;
            }
            case NORMAL: {
                importanceSelection = 1;
                break;
            }
            case LOW: {
                importanceSelection = 2;
                break;
            }
        }
        return importanceSelection;
    }

    /**
     * Chooses the dialog style per importance, orange for HIGH, blue for NORMAL and grey for LOW,
     * and -1 for any other value.
     */
    public static int getThemeForPriority(Importance importance) {
        int importanceSelection = -1;
        switch (importance) {
            case HIGH: {
                importanceSelection = R.style.AlertDialogOrange;
                break;
            }
            case NORMAL: {
                importanceSelection = R.style.AlertDialogBlue;
                break;
            }
            case LOW: {
                importanceSelection = R.style.AlertDialogGray;
                break;
            }
        }
        return importanceSelection;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Hides the keyboard as the view goes away, so it is not left open after the view is
        // destroyed.
        hideKeyBoard();
    }

    @Override
    public void updateAttachments(List<FileAttachmentForView> attachments) {
        // A null list is ignored and leaves the current attachments on screen unchanged.
        if (attachments != null) {
            attachmentFilesList.updateAttachments(attachments);
        }
    }

    @Override
    public void openChooseFileDialog() {
        // Asks for content of any MIME type through a system chooser; the picked Uri returns under
        // CHOOSE_FILE_REQUEST_CODE and is passed to the presenter in onActivityResult.
        Intent i = new Intent()
                .setType("*/*")
                .setAction(Intent.ACTION_GET_CONTENT);

        startActivityForResult(Intent.createChooser(i,
                getString(R.string.attachments_choose_file_dialog_title)),
                CHOOSE_FILE_REQUEST_CODE);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Each edit text writes its own state into the bundle; onViewStateRestored reads them
        // back, and it runs after onViewCreated, when both fields are bound again.
        mTheme.saveInstanceToBundle(outState);
        mDescriptionEt.saveInstanceToBundle(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            mTheme.restoreInstanceFromBundle(savedInstanceState);
            mDescriptionEt.restoreInstanceFromBundle(savedInstanceState);
        }
        super.onViewStateRestored(savedInstanceState);
    }
}
