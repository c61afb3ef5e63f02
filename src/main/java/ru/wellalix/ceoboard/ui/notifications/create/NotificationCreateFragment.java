/*
 * Builds a form for creating a notification, forwards every user action on it to a
 * NotificationCreatePresenter, and draws whatever the presenter pushes back through the
 * NotificationCreateView methods. The presenter is created once in onCreate and kept with the
 * fragment by setRetainInstance. It is attached to fresh views in onCreateView through
 * setUpPresenter, and detached in onDestroyView. Its resources are freed in onDestroy. People,
 * divisions, groups and the notification group are chosen on screens that the host activity adds
 * as a FragmentNavigator. Date and time come from child picker dialogs and files from a system
 * chooser, and these results return through onActivityResult. The app bar colour follows the
 * chosen importance.
 */
package ru.wellalix.ceoboard.ui.notifications.create;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import ru.wellalix.ceoboard.MyApp;
import ru.wellalix.ceoboard.R;
import ru.wellalix.ceoboard.models.entity.Division;
import ru.wellalix.ceoboard.models.entity.Group;
import ru.wellalix.ceoboard.models.entity.People;
import ru.wellalix.ceoboard.models.entity.enums.Importance;
import ru.wellalix.ceoboard.models.entity.tasks.FileAttachmentForView;
import ru.wellalix.ceoboard.models.events.entity_selected.SelectedEntityInfo;
import ru.wellalix.ceoboard.ui.abstracts.BaseFragment;
import ru.wellalix.ceoboard.ui.abstracts.UiUtils;
import ru.wellalix.ceoboard.ui.abstracts.navigation.FragmentNavigator;
import ru.wellalix.ceoboard.ui.abstracts.navigation.FragmentType;
import ru.wellalix.ceoboard.ui.peoples.people_select.PeopleSelectFragment;
import ru.wellalix.ceoboard.ui.tasks.utils.DateHolder;
import ru.wellalix.ceoboard.ui.widget.EntityCreateHeader;
import ru.wellalix.ceoboard.ui.widget.WellalixEditText;
import ru.wellalix.ceoboard.ui.widget.attachements.AttachmentFilesList;
import ru.wellalix.ceoboard.ui.widget.chips.abstracts.AbstractConverter;
import ru.wellalix.ceoboard.ui.widget.chips.abstracts.Chip;
import ru.wellalix.ceoboard.ui.widget.chips.adapter.simple.SimpleSelectingAdapter;
import ru.wellalix.ceoboard.ui.widget.chips.chip.PersonChip;
import ru.wellalix.ceoboard.ui.widget.chips.chips_view.ChipSelectionListener;
import ru.wellalix.ceoboard.ui.widget.chips.chips_view.PeopleChipsView;
import ru.wellalix.ceoboard.ui.widget.chips.chips_view.SimpleChipsView;
import ru.wellalix.ceoboard.ui.widget.chips.util.DivisionToSimpleChipConverter;
import ru.wellalix.ceoboard.ui.widget.chips.util.GroupToSimpleChipConverter;
import ru.wellalix.ceoboard.ui.widget.chips.util.PeopleToChipConverter;
import ru.wellalix.ceoboard.ui.widget.dialogs.AlertDialogFragment;
import ru.wellalix.ceoboard.ui.widget.dialogs.BasePickerDialog;
import ru.wellalix.ceoboard.ui.widget.dialogs.DateSelectDialogFragment;
import ru.wellalix.ceoboard.ui.widget.dialogs.TimeSelectDialogFragment;
import ru.wellalix.ceoboard.ui.widget.dialogs.entity_select.EntitySelectFragment;
import ru.wellalix.ceoboard.ui.widget.dialogs.entity_select.util.CheckingStyle;
import ru.wellalix.ceoboard.ui.widget.dialogs.entity_select.util.EntityType;
import ru.wellalix.ceoboard.ui.widget.dialogs.entity_select.util.SelectIndicatorType;
import ru.wellalix.ceoboard.ui.widget.spinner.CEOBoardSpinner;
import ru.wellalix.ceoboard.ui.widget.spinner.OnSpinnerEventsListener;

public class NotificationCreateFragment extends BaseFragment implements Toolbar.OnMenuItemClickListener,
        NotificationCreateView {

    private TextView mImportanceTv;
    private AppBarLayout mAppBar;

    /*Constants*/
    public static final String ID_PEOPLE = "ID_PEOPLE";
    /**
     * The three request codes differ, so onActivityResult can tell the date picker, the time
     * picker and the file chooser apart.
     */
    private static final int REQUEST_CODE_DATE_PICK = 4321;
    private static final int REQUEST_CODE_TIME_PICK = 1234;
    private static final int CHOOSE_FILE_REQUEST_CODE = 127;

    /**
     * Holds the last status bar colour picked in paintItPriorityColor, so onResume can apply it
     * again when the fragment returns to the foreground.
     */
    private int colorStatusBar;
    /**
     * Survives view re-creation because the instance is retained, so initSpinner can select the
     * same importance again on a new spinner.
     */
    private Importance mImportance = Importance.NORMAL;
    private Toolbar mToolBar;
    private EntityCreateHeader mHeader;
    private WellalixEditText mTheme;
    private CEOBoardSpinner mSpinner;
    private WellalixEditText mDescriptionEt;
    private TextView mControlText;
    private SwitchCompat mControlSwitch;
    private TextView mAssigneesLabel;
    private PeopleChipsView mAssigneesChips;
    private WellalixEditText mNotificationGroupsEt;
    private CollapsingToolbarLayout mToolbarLayout;
    /**
     * Formats as abbreviated weekday, two-digit day, abbreviated month and four-digit year, in the
     * device locale.
     */
    private SimpleDateFormat mDateSdf = new SimpleDateFormat("EE, dd MMM yyyy", Locale.getDefault());
    private NotificationCreatePresenter mPresenter;
    /**
     * Turns People into assignee chips for displaySelectedAssignees.
     */
    private AbstractConverter<People, Chip> mPersonToChipConverter = new PeopleToChipConverter();

    private TextView mDivisionsLabel;
    private TextView mGroupsLabel;
    private SimpleChipsView mDivisionChips;
    private SimpleChipsView mGroupsChips;
    /**
     * Both chip adapters are built in onCreate, before any view exists, and are attached to the
     * chip views in onCreateView.
     */
    private SimpleSelectingAdapter mDivisionChipsAdapter;
    private SimpleSelectingAdapter mGroupsChipsAdapter;

    private AttachmentFilesList attachmentFilesList;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {
            mTheme.setText(savedInstanceState.getString("Theme"));
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
        if (mPresenter == null) {
            mPresenter = new NotificationCreatePresenter();
        }

        // The base document id and type are forwarded even when either is absent from the
        // arguments. A people id is only passed on when it is present and not empty.
        if (getArguments() != null) {
            mPresenter.setBaseDocumentFromValues(getArguments().getString("BASE_DOCUMENT_ID_KEY"),
                    getArguments().getString("BASE_DOCUMENT_TYPE_KEY"));
            String id_people = getArguments().getString(ID_PEOPLE);
            if (id_people != null) {
                if (!id_people.isEmpty()) {
                    mPresenter.setPeople(id_people);
                }
            }
        }

        // The adapters bind mPresenter's methods when they are built, so the presenter must exist
        // first.
        setUpDivisionsAdapter();
        setUpGroupsAdapter();
    }

    /**
     * Builds the division chip adapter. Tapping to select calls presenter.selectDivisionClicked,
     * deleting a chip reports its id, and selecting or unselecting a chip recolours the label. The
     * listeners read mDivisionsLabel when they fire, so they use the label from the latest
     * inflated view.
     */
    public void setUpDivisionsAdapter() {
        mDivisionChipsAdapter = new SimpleSelectingAdapter(mPresenter::selectDivisionClicked);

        mDivisionChipsAdapter.setChipSelectionListener(new ChipSelectionListener() {
            @Override
            public void chipSelected(Chip chip) {
                mDivisionsLabel.setTextColor(getResources().getColor(R.color.primary));
            }

            @Override
            public void chipUnselected(Chip chip) {
                mDivisionsLabel.setTextColor(getResources().getColor(R.color.md_grey_400));
            }
        });

        mDivisionChipsAdapter.setOnChipDeleteClickListener(chip -> {
            mPresenter.divisionDeleted(chip.getId());
        });
    }

    /**
     * Same wiring as setUpDivisionsAdapter, applied to the groups adapter, its label and the
     * presenter's group callbacks.
     */
    public void setUpGroupsAdapter() {
        mGroupsChipsAdapter = new SimpleSelectingAdapter(mPresenter::selectGroupsClicked);

        mGroupsChipsAdapter.setChipSelectionListener(new ChipSelectionListener() {
            @Override
            public void chipSelected(Chip chip) {
                mGroupsLabel.setTextColor(getResources().getColor(R.color.primary));
            }

            @Override
            public void chipUnselected(Chip chip) {
                mGroupsLabel.setTextColor(getResources().getColor(R.color.md_grey_400));
            }
        });

        mGroupsChipsAdapter.setOnChipDeleteClickListener(chip -> {
            mPresenter.groupDeleted(chip.getId());
        });
    }



    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_notification_create, container, false);

        mAppBar = (AppBarLayout) rootView.findViewById(R.id.appbar);

        mToolBar = (Toolbar) rootView.findViewById(R.id.toolbar);
        // The menu is cleared before inflating, so recreating the view does not add the accept
        // item twice.
        mToolBar.getMenu().clear();
        mToolBar.inflateMenu(R.menu.menu_notification_create);
        mToolBar.setOnMenuItemClickListener(this);
        mToolBar.setTitle(R.string.string_new_notification);

        mHeader = (EntityCreateHeader) rootView.findViewById(R.id.header);
        // Header taps for date, time and theme changes only notify the presenter. The presenter
        // decides whether to open a picker, through showDatePicker or showTimePicker.
        mHeader.setOnTimeClickListener(() -> {
            mPresenter.timePickClicked();
        });
        mHeader.setOnDateClickListener(() -> {
            mPresenter.datePickClicked();
        });

        mHeader.setOnThemeChangedListener((newTheme) -> {
            mPresenter.themeChanged(newTheme);
        });

        mTheme = (WellalixEditText) rootView.findViewById(R.id.theme);
        mTheme.setFocusable(true);

        mTheme.setOnFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus) {
                hideKeyBoard();
            }
        });

        mImportanceTv = (TextView) rootView.findViewById(R.id.importance_tv);
        mSpinner = (CEOBoardSpinner) rootView.findViewById(R.id.spinner);

        // Keeps the importance from before view re-creation (NORMAL at first). initSpinner then
        // shows that importance on the spinner.
        setImportance(mImportance);
        initSpinner();

        View controlClickable = rootView.findViewById(R.id.control_clickable);

        // Tapping the whole row flips the switch. The lambda reads mControlSwitch only when
        // tapped, so the switch assigned a few lines below is already set.
        controlClickable.setOnClickListener(v -> {
            mControlSwitch.setChecked(!mControlSwitch.isChecked());
        });


        mControlText = (TextView) rootView.findViewById(R.id.control_notify_me);
        mControlSwitch = (SwitchCompat) rootView.findViewById(R.id.controlSwitch);
        // The text turns dark when control is on and grey when off, and the new state goes to the
        // presenter.
        mControlSwitch.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            hideKeyBoard();
            if (isChecked) {
                mControlText.setTextColor(getContext().getResources().getColor(R.color.md_grey_800));
            } else
                mControlText.setTextColor(getContext().getResources().getColor(R.color.md_grey_400));

            mPresenter.controlStatusChanged(isChecked);
        });

        mDescriptionEt = (WellalixEditText) rootView.findViewById(R.id.description_text);
        mDescriptionEt.setFocusable(true);
        mDescriptionEt.setSingleLine(false);

        mDescriptionEt.setOnFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus) {
                hideKeyBoard();
            }
        });

        mAssigneesLabel = (TextView) rootView.findViewById(R.id.label);
        mAssigneesChips = (PeopleChipsView) rootView.findViewById(R.id.assignees_chips);

        mAssigneesChips.setChipSelectionListener(new ChipSelectionListener() {
            @Override
            public void chipSelected(Chip chip) {
                hideKeyBoard();
                mAssigneesLabel.setTextColor(getResources().getColor(R.color.primary));
            }

            @Override
            public void chipUnselected(Chip chip) {
                mAssigneesLabel.setTextColor(getResources().getColor(R.color.md_grey_400));
            }
        });

        mAssigneesChips.setAddClickListener(() -> {
            mPresenter.selectAssigneesClicked();
        });
        // The chip is dropped from the presenter's selection and from the view at once, without
        // waiting for a redraw from the presenter.
        mAssigneesChips.setOnChipDeletedListener(chip -> {
            mPresenter.deletePeopleInSelectedAssignees(((PersonChip)chip).getId());
            mAssigneesChips.removeChip(chip);
        });

        mToolbarLayout = (CollapsingToolbarLayout) rootView.findViewById(R.id.toolbar_layout);

        // The title appears only while the app bar is collapsed. It uses the header's theme, or
        // the default "new notification" text when the theme is empty. When expanded the title is
        // blanked, since the header itself is visible.
        mAppBar.addOnOffsetChangedListener((appBarLayout, verticalOffset) -> {
            if (UiUtils.isAppBarCollapsed(appBarLayout, verticalOffset)) {
                    mToolBar.setTitle(TextUtils.isEmpty(mHeader.getTheme()) ? getResources().getString(R.string.string_new_notification) : mHeader.getTheme());

            } else {
                mToolBar.setTitle("");
            }
        });

        mNotificationGroupsEt = (WellalixEditText) rootView.findViewById(R.id.notification_groups);
        // Not focusable, so a tap opens the group selection through the click listener instead of
        // a keyboard.
        mNotificationGroupsEt.setFocusable(false);
        mNotificationGroupsEt.setOnClickListener(view -> {
            mPresenter.selectNotificationGroupClicked();
        });

        mDivisionsLabel = (TextView) rootView.findViewById(R.id.division_chips_label);
        mDivisionChips = (SimpleChipsView) rootView.findViewById(R.id.division_chips);
        mDivisionChips.setAdapter(mDivisionChipsAdapter);

        mGroupsLabel = (TextView) rootView.findViewById(R.id.groups_chips_label);
        mGroupsChips = (SimpleChipsView) rootView.findViewById(R.id.groups_chips);
        mGroupsChips.setAdapter(mGroupsChipsAdapter);

        attachmentFilesList = (AttachmentFilesList) rootView.findViewById(R.id.attachments_list);
        // Puts the list in add mode. Uploading from the list feeds addNewFile, the same path a
        // file picked in the system chooser takes.
        attachmentFilesList.setAddAttachmentsFilesMode(true);
        attachmentFilesList.setOnAddFileClickListener(() -> {
            mPresenter.addNewFileClicked();
        });
        attachmentFilesList.setRemoveFileClickListener(fileId -> {
            mPresenter.removeFileClicked(fileId);
        });
        attachmentFilesList.setUploadFileClickListener(uri -> {
            mPresenter.addNewFile(uri);
        });

        setUpPresenter();

        return rootView;
    }

    /**
     * Attaches this view to the presenter and asks it to push its current state. After a
     * configuration change this refills the new widgets from the retained presenter.
     */
    public void setUpPresenter() {
        if (mPresenter != null) {
            mPresenter.setView(this);
            mPresenter.updateViewState();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reapplies the status bar colour saved by paintItPriorityColor, so a colour set for
        // another screen does not stay after returning here.
        setColorStatusBar(colorStatusBar);
    }

    @Override
    public void showNotificationGroupSelectDialog(ArrayList<String> selectedGroupNotification, String communicationToken) {
        hideKeyBoard();

        Bundle arguments = new Bundle();
        arguments.putSerializable("ENTITY TYPE", EntityType.NOTIFICATION_GROUPS);
        arguments.putString("COMMUNICATION TOKEN", communicationToken);
        arguments.putBoolean("SINGLE SELECT", true);
        arguments.putString("TITLE", getString(R.string.entity_select_notification_group_title));
        arguments.putSerializable("CHECKING STYLE", CheckingStyle.SELECT);
        arguments.putStringArrayList("SELECTED IDS", selectedGroupNotification);

        ((FragmentNavigator) getActivity()).addFragment(EntitySelectFragment.class, arguments, FragmentType.CENTER);
    }

    /**
     * Called from onActivityResult; the presenter owns the date and pushes it back through
     * setDate.
     */
    private void onDatePicked(int year, int month, int day) {
        mPresenter.dateSelected(year, month, day);
    }

    @Override
    public void setDate(DateHolder dateHolder) {
        // getDate returns epoch milliseconds, passed as a long, and DateFormat.format accepts a
        // Number as milliseconds.
        mHeader.setDate(mDateSdf.format(dateHolder.getDate()));
    }

    @Override
    public void showTimePicker(DateHolder dateHolder) {
        // The picker is given the current time as its minimum and the holder's millisecond value
        // as the starting selection. Its request code brings the answer back to onActivityResult
        // under REQUEST_CODE_TIME_PICK.
        hideKeyBoard();
        BasePickerDialog dialog = new TimeSelectDialogFragment();
        Bundle arguments = new Bundle();
        arguments.putLong("min datetime", new Date().getTime());

        arguments.putLong("selected datetime", dateHolder.getDate());
        dialog.setTargetRequestCode(REQUEST_CODE_TIME_PICK);
        dialog.setArguments(arguments);
        dialog.show(getChildFragmentManager(), "time picker");
    }

    @Override
    public void showDatePicker(DateHolder dateHolder) {
        // Sends the current hour and minute along with day, month and year, and the current time
        // as the minimum date. The values are copied from the holder as they are, with no month
        // conversion here.
        hideKeyBoard();
        DateSelectDialogFragment fragment = new DateSelectDialogFragment();
        Bundle arguments = new Bundle();
        arguments.putInt("selected minute", dateHolder.getMinute());
        arguments.putInt("selected hour", dateHolder.getHour());

        arguments.putInt("argument selected day", dateHolder.getDay());
        arguments.putInt("argument selected month", dateHolder.getMonth());
        arguments.putInt("argument selected year", dateHolder.getYear());
        arguments.putLong("argument min date", new Date().getTime());

        fragment.setArguments(arguments);

        fragment.setTargetRequestCode(REQUEST_CODE_DATE_PICK);
        fragment.show(getChildFragmentManager(), "");
    }

    @Override
    public void disableGroupSelection() {
        mNotificationGroupsEt.setEnabled(false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_DATE_PICK) {
            int y = DateSelectDialogFragment.getYearFromIntent(data);
            int m = DateSelectDialogFragment.getMonthFromIntent(data);
            int d = DateSelectDialogFragment.getDayFromIntent(data);
            onDatePicked(y, m, d);
        }

        if (requestCode == REQUEST_CODE_TIME_PICK) {
            int h = TimeSelectDialogFragment.getHourFromIntent(data);
            int m = TimeSelectDialogFragment.getMinuteFromIntent(data);
            onTimePicked(h, m);
        }

        if (requestCode == CHOOSE_FILE_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                mPresenter.addNewFile(data.getData());
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    private void onTimePicked(int hour, int minute) {
        mPresenter.timePicked(hour, minute);
    }

    @Override
    public void setTime(int hour, int minute) {
        // Pads to two digits, so hour 9 and minute 5 show as "09:05".
        mHeader.setTime(String.format("%02d:%02d", hour, minute));
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        boolean handled = false;
        if (item.getItemId() == R.id.action_accept) {
            hideKeyBoard();

            mHeader.validateWidgets();

            if (mHeader.isWidgetsValid()) {
                mPresenter.postNotification();
            } else {
                showError(MyApp.getApp().getResources().getString(R.string.fill_all_fields_error));
            }
            handled = true;
        }
        return handled;
    }

    @Override
    public void setTheme(String theme) {
        mHeader.setTheme(theme);
    }

    @Override
    public void paintItPriorityColor(Importance importance) {
        int appBarBgColor = 0;
        // status bar uses a darker shade of the app bar color
        switch (importance) {
            case LOW:
                appBarBgColor = getContext().getResources().getColor(R.color.dialog_grey_background);
                // For a colour whose channels are each at least 0x10, subtracting 0x101010 lowers
                // red, green and blue by 16 and keeps alpha: 0xFFEEEEEE becomes 0xFFDEDEDE.
                colorStatusBar = appBarBgColor - 0x101010;
                setColorStatusBar(appBarBgColor - 0x101010);
                break;
            case NORMAL:
                appBarBgColor = getContext().getResources().getColor(R.color.primary);
                // NORMAL uses a transparent status bar instead of a darker shade.
                colorStatusBar = getContext().getResources().getColor(R.color.transparent_full);
                break;
            case HIGH:
                appBarBgColor = getContext().getResources().getColor(R.color.dialog_orange_background);
                colorStatusBar = appBarBgColor - 0x101010;
                break;
            default:
                break;
        }
        setColorStatusBar(colorStatusBar);

        // The app bar, the toolbar and the collapsed scrim all get the same colour, so collapsing
        // shows no change in colour.
        mAppBar.setBackgroundColor(appBarBgColor);
        mToolBar.setBackgroundColor(appBarBgColor);
        mToolbarLayout.setContentScrimColor(appBarBgColor);
    }

    @Override
    public void showPeopleSelectDialog(String selectAssigneesCommunicationToken,
                                       @Nullable List<People> preselectedPeople) {
        // Only the ids of preselected people are sent. A null list becomes an empty one, so the
        // selector always gets a list.
        Bundle arguments = new Bundle();

        ArrayList<String> ids = new ArrayList<>();

        if (preselectedPeople != null) {
            for (People people : preselectedPeople) {
                ids.add(people.getId());
            }
        }

        arguments.putString("COMMUNICATION TOKEN", selectAssigneesCommunicationToken);
        arguments.putStringArrayList("PRESELECTED IDS", ids);
        arguments.putString("TITLE", getString(R.string.entity_select_people_title));

        ((FragmentNavigator) getActivity()).addFragment(PeopleSelectFragment.class, arguments, FragmentType.CENTER);
    }

    @Override
    public void displaySelectedAssignees(@Nullable List<People> selectedAssignees) {
        // The label goes back to its unselected grey before the chips are replaced.
        mAssigneesLabel.setTextColor(getResources().getColor(R.color.md_grey_400));
        mAssigneesChips.replaceAllChips(mPersonToChipConverter.convert(selectedAssignees));
    }

    @Override
    public void showDivisionDialog(ArrayList<String> selectedDivisions, String communicationToken) {
        Bundle arguments = new Bundle();
        arguments.putSerializable("ENTITY TYPE", EntityType.DIVISION);
        arguments.putString("COMMUNICATION TOKEN", communicationToken);
        arguments.putBoolean("SINGLE SELECT", false);
        arguments.putSerializable("CHECKING STYLE", CheckingStyle.SELECT);
        arguments.putSerializable("SELECT INDICATOR", SelectIndicatorType.CHIPS);
        arguments.putString("TITLE", getString(R.string.entity_select_division_title));
        arguments.putStringArrayList("SELECTED IDS", selectedDivisions);
        ((FragmentNavigator) getActivity()).addFragment(EntitySelectFragment.class, arguments, FragmentType.CENTER);
    }

    @Override
    public void displaySelectedDivisions(List<Division> selectedDivisions) {
        // A new converter is built for each call. The chips shown are always exactly the list the
        // presenter passed in.
        mDivisionChips.replaceAllChips(new DivisionToSimpleChipConverter().convert(selectedDivisions));
    }

    @Override
    public void showGroupsDialog(ArrayList<String> selectedGroups, String communicationToken) {
        Bundle arguments = new Bundle();
        arguments.putSerializable("ENTITY TYPE", EntityType.PEOPLE_GROUP);
        arguments.putString("COMMUNICATION TOKEN", communicationToken);
        arguments.putBoolean("SINGLE SELECT", false);
        arguments.putString("TITLE", getString(R.string.entity_select_groups_title));
        arguments.putSerializable("CHECKING STYLE", CheckingStyle.SELECT);
        arguments.putSerializable("SELECT INDICATOR", SelectIndicatorType.CHIPS);
        arguments.putStringArrayList("SELECTED IDS", selectedGroups);
        ((FragmentNavigator) getActivity()).addFragment(EntitySelectFragment.class, arguments, FragmentType.CENTER);
    }

    @Override
    public void displaySelectedGroups(List<Group> selectedGroups) {
        mGroupsChips.replaceAllChips(new GroupToSimpleChipConverter().convert(selectedGroups));
    }

    @Override
    public String getDescription() {
        return mDescriptionEt.getText().toString();
    }

    @Override
    public void displayGroup(SelectedEntityInfo group) {
        // A null group leaves the text the field already shows.
        if (group != null) {
            mNotificationGroupsEt.setText(group.getTitle());
        }
    }

    @Override
    public void closeFragment() {
        // Leaves by a back press on the activity, so closing follows the host's back-stack
        // handling.
        getActivity().onBackPressed();
    }

    @Override
    public void showDialogSave() { //TODO move to presenter
        String title = getString(R.string.notification_create_dialog_save_title);
        String message = getString(R.string.notification_create_dialog_save_message);
        String button1String = getString(R.string.notification_create_dialog_save_btn_ok);
        String button2String = getString(R.string.notification_create_dialog_save_btn_cancel);

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(title);
        builder.setMessage(message);

        builder.setPositiveButton(button1String,
                (dialog, which) -> {
                    dialog.dismiss();
                    mPresenter.saveNotification();
                });

        builder.setNegativeButton(button2String,
                (dialog, which) -> dialog.cancel());

        builder.setCancelable(true);

        AlertDialogFragment AlertDialogFragmentAll = AlertDialogFragment.newInstance();
        AlertDialogFragmentAll.setBuilder(builder);
        AlertDialogFragmentAll.show(getActivity().getSupportFragmentManager(), "DeleteAllFragment");
    }

    @Override
    public void updateAttachments(List<FileAttachmentForView> attachments) {
        // A null list leaves the attachments already shown.
        if (attachments != null) {
            attachmentFilesList.updateAttachments(attachments);
        }
    }

    @Override
    public void openChooseFileDialog() {
        // Accepts any MIME type through ACTION_GET_CONTENT wrapped in a chooser. The picked file
        // returns to onActivityResult under CHOOSE_FILE_REQUEST_CODE.
        Intent getContentIntent = new Intent().setType("*/*").setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(getContentIntent, getString(R.string.attachments_choose_file_dialog_title)), CHOOSE_FILE_REQUEST_CODE);
    }

    @Override
    public void onDestroy() {
        // Since the instance is retained, this runs only when the fragment is really finished, not
        // on rotation, so the presenter's resources outlive configuration changes.
        super.onDestroy();
        mPresenter.freeResources();
    }

    @Override
    public void onDestroyView() {
        // Detaching here stops the presenter from calling into views that have been torn down
        // until onCreateView attaches new ones.
        super.onDestroyView();
        if (mPresenter != null) {
            mPresenter.setView(null);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        // All three widgets write into the same bundle, and the presenter's theme is stored
        // separately under "Theme" for onActivityCreated.
        mDescriptionEt.saveInstanceToBundle(outState);
        mTheme.saveInstanceToBundle(outState);
        mNotificationGroupsEt.saveInstanceToBundle(outState);

        if(mPresenter != null) {
            outState.putString("Theme", mPresenter.getTheme());
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        // Restores the same three widgets that onSaveInstanceState saved. A null bundle means a
        // first creation, with nothing to restore.
        if (savedInstanceState != null) {
            mTheme.restoreInstanceFromBundle(savedInstanceState);
            mDescriptionEt.restoreInstanceFromBundle(savedInstanceState);
            mNotificationGroupsEt.restoreInstanceFromBundle(savedInstanceState);
        }
        super.onViewStateRestored(savedInstanceState);
    }

    /**
     * Only stores the value. It does not repaint or notify the presenter; the spinner callback
     * does that.
     */
    public void setImportance(Importance importance) {
        mImportance = importance;
    }

    private void initSpinner ()
    {
        // The touch listener hides the keyboard and returns false, so the spinner still handles
        // the touch and opens as usual.
        mSpinner.setAdapter(new ImportanceAdapter());

        mSpinner.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                hideKeyBoard();
                return false;
            }
        });

        mSpinner.setSpinnerEventsListener(new OnSpinnerEventsListener() {
            @Override
            public void onSpinnerOpened() {
                // The label is highlighted while the list is open and goes grey when it closes.
                mImportanceTv.setTextColor(getResources().getColor(R.color.primary));
            }

            @Override
            public void onSpinnerClosed() {
                mImportanceTv.setTextColor(getResources().getColor(R.color.md_grey_400));
            }

            @Override
            public void onItemSelected(int position, long id) {
                // The position is mapped to an Importance with valueOf(int), while setSelection
                // below uses asInteger. Both must follow the order of the items in
                // ImportanceAdapter.
                setImportance(Importance.valueOf(position));
                mPresenter.prioritySelected(mImportance);
            }

            @Override
            public void onNothingSelected() {

            }
        });
        // Selects the stored importance. On a re-created view this is the value chosen before, not
        // the NORMAL default.
        mSpinner.setSelection(mImportance.asInteger());

    }

}
