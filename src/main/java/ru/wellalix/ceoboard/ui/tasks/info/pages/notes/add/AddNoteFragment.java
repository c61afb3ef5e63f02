/*
 * Runs the screen for adding or editing a note on a task. onCreate picks the presenter: an edit
 * presenter when the arguments carry a note date, otherwise an add presenter. The instance is
 * retained so that presenter outlives configuration changes. Once views are bound, setView hands
 * control to the presenter, which calls back through AddNoteView to render field controllers,
 * toggle the progress bar and open date or time pickers. Picker dialogs run as child fragments
 * tagged with a request code, and onActivityResult routes their values back to the presenter.
 * Toolbar clicks confirm the form, and onDestroy releases the presenter's work.
 */
package ru.wellalix.ceoboard.ui.tasks.info.pages.notes.add;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.Date;
import java.util.List;

import ru.wellalix.ceoboard.R;
import ru.wellalix.ceoboard.models.utils.Utils;
import ru.wellalix.ceoboard.ui.abstracts.BaseFragment;
import ru.wellalix.ceoboard.ui.tasks.data_fields.controllers.DataFieldController;
import ru.wellalix.ceoboard.ui.tasks.utils.DateHolder;
import ru.wellalix.ceoboard.ui.widget.dialogs.BasePickerDialog;
import ru.wellalix.ceoboard.ui.widget.dialogs.DateSelectDialogFragment;
import ru.wellalix.ceoboard.ui.widget.dialogs.TimeSelectDialogFragment;

public class AddNoteFragment extends BaseFragment implements
    AddNoteView {

    /**
     * Argument key for the note's date; when it is absent (read as -1) the screen opens in add
     * mode.
     */
    public static final String ARGUMENT_NOTE_DATE = "ARGUMENT_NOTE_DATE";
    /**
     * Argument key for the task id, read in both add and edit modes.
     */
    public static final String ARGUMENT_TASK_ID = "TASK ID";
    /**
     * Request codes that onActivityResult matches to tell a date result from a time result.
     */
    private static final int REQUEST_CODE_DATE_PICK = 432;
    private static final int REQUEST_CODE_TIME_PICK = 879;

    /**
     * Created once in onCreate, either an AddNotePresenter or its EditNotePresenter subclass, and
     * kept across view recreation.
     */
    private AddNotePresenter mPresenter;
    private ProgressBar mProgressBar;
    private Toolbar mToolbar;
    private TextView mTitle;


    /**
     * Target that each DataFieldController inflates its own views into.
     */
    private ViewGroup llDataFieldsContainer;
    // LIFECYCLE
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() must be non-null here, since both branches read from it.
        if (getArguments().getLong(ARGUMENT_NOTE_DATE, -1) != -1) {
            EditNotePresenter editNotePresenter = new EditNotePresenter(getArguments().getString(ARGUMENT_TASK_ID),
                    getArguments().getLong(ARGUMENT_NOTE_DATE));
            editNotePresenter.loadNote();
            mPresenter = editNotePresenter;
        } else {
            mPresenter = new AddNotePresenter(getArguments().getString(ARGUMENT_TASK_ID));
        }
        // Keeps this instance and mPresenter across configuration changes, so onCreate runs once
        // while onViewCreated rebinds views and calls setView again.
        setRetainInstance(true);
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_task_add_note, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mToolbar.inflateMenu(R.menu.menu_task_add_note);
        // Every menu item is treated as confirm; the clicked item is not inspected.
        mToolbar.setOnMenuItemClickListener(item -> {
            mPresenter.confirmClicked();
            Utils.hideKeyboard(getActivity());
            return true;
        });

        mProgressBar = (ProgressBar) findViewById(R.id.progress_bar);
        mTitle = (TextView) findViewById(R.id.titleToolBar);

        llDataFieldsContainer = (ViewGroup) view.findViewById(R.id.llDataFieldsContainer);
        mTitle.setText(R.string.add_task_title);
        // Must come after the views are looked up, because setView immediately calls setLoading
        // and showFields, which use mProgressBar and llDataFieldsContainer.
        mPresenter.setView(this);
    }

    @Nullable
    private View findViewById(@IdRes int resid) {
        return getView() != null ? getView().findViewById(resid) : null;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // With a retained instance, this runs only when the fragment is finally removed, not on
        // rotation.
        mPresenter.freeResources();
        Utils.hideKeyboard(getActivity());
    }

    @Override
    public void showTimePicker(DateHolder dateHolder, String communicationToken) {
        BasePickerDialog dialog = new TimeSelectDialogFragment();

        Bundle bundle = new Bundle();
        // The current time is passed as the lower bound for the selectable time.
        bundle.putLong("min datetime",
                new Date().getTime());
        bundle.putLong("selected datetime",
                dateHolder.getDate());
        bundle.putString("communication token",
                communicationToken);
        dialog.setTargetRequestCode(REQUEST_CODE_TIME_PICK);
        dialog.setArguments(bundle);
        // Shown through the child fragment manager; the target request code is what
        // onActivityResult later matches.
        dialog.show(getChildFragmentManager(), "time picker");
    }
    @Override
    public void showDatePicker(DateHolder dateHolder, String communicationToken) {
        DateSelectDialogFragment dialogFragment = new DateSelectDialogFragment();

        Bundle bundle = new Bundle();
        // The date dialog receives the holder's parts one by one rather than a single timestamp,
        // with now as the minimum date.
        bundle.putInt("selected minute",
                dateHolder.getMinute());
        bundle.putInt("selected hour",
                dateHolder.getHour());
        bundle.putInt("argument selected day",
                dateHolder.getDay());
        bundle.putInt("argument selected month",
                dateHolder.getMonth());
        bundle.putInt("argument selected year",
                dateHolder.getYear());
        bundle.putLong("argument min date",
                new Date().getTime());
        bundle.putString("argument communication token",
                communicationToken);
        dialogFragment.setArguments(bundle);
        dialogFragment.setTargetRequestCode(REQUEST_CODE_DATE_PICK);

        dialogFragment.show(getChildFragmentManager(), "asdf");

    }

    @Override
    public void showFields(List<DataFieldController> dataFieldControllers) {
        // Posted to the UI thread because EditNotePresenter calls updateView from its note-loading
        // subscription callback.
        runOnUiThread(() -> {
            // Clearing first means a second showFields call, such as after a note loads, replaces
            // the fields instead of appending duplicates.
            llDataFieldsContainer.removeAllViews();

            LayoutInflater inflater = (LayoutInflater) getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            if (llDataFieldsContainer != null) {
                for (DataFieldController dataFieldController : dataFieldControllers) {
                    dataFieldController.inflate(inflater, llDataFieldsContainer);
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The presenter's datePicked then opens the time picker, so a date result leads straight
        // into choosing a time.
        if (requestCode == REQUEST_CODE_DATE_PICK) {
            int year = DateSelectDialogFragment.getYearFromIntent(data);
            int month = DateSelectDialogFragment.getMonthFromIntent(data);
            int day = DateSelectDialogFragment.getDayFromIntent(data);
            String token = DateSelectDialogFragment.getTokenFromIntent(data);

            onDatePicked(year, month, day);
        }

        if (requestCode == REQUEST_CODE_TIME_PICK) {
            int hour = TimeSelectDialogFragment.getHourFromIntent(data);
            int minute = TimeSelectDialogFragment.getMinuteFromIntent(data);
            String token = TimeSelectDialogFragment.getTokenFromIntent(data);

            onTimePicked(hour, minute);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void onTimePicked(int hour, int minute) {
        mPresenter.timePicked(hour, minute);
    }

    private void onDatePicked(int year, int month, int day) {
        mPresenter.datePicked(year, month, day);
    }

    @Override
    public void setLoading(boolean isViewLoading) {
        // INVISIBLE rather than GONE keeps the bar's space in the layout, so the form does not
        // shift while loading.
        mProgressBar.setVisibility(isViewLoading ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void setDate(DateHolder dateHolder) {
    }

    @Override
    public void close() {
        // Closes the screen by delegating to the activity's back handling.
        getActivity().onBackPressed();
    }

    @Override
    public void setTitle(String title) {
        // Called by EditNotePresenter to replace the add title set in onViewCreated.
        mTitle.setText(title);
    }
}
