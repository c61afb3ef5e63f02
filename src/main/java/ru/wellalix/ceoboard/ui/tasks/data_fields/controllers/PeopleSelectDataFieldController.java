/*
 * Lets the user pick people for a task data field and keeps their ids as the field's value, in
 * single-choice mode when the field type is SELECT and multi-choice mode otherwise. The
 * constructor seeds the ids from the field's default values and registers on the event bus.
 * viewCreated wires the chips view so that a tap opens PeopleSelectFragment with a fresh
 * communication token, and handlePeopleSelected accepts only the bus event that carries that
 * token. Each id change loads People through the data manager and redraws the chips in
 * showPeoples, while getValue turns the current ids into a single id or a list. onDestroy
 * unregisters from the bus and disposes pending loads.
 */
package ru.wellalix.ceoboard.ui.tasks.data_fields.controllers;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.squareup.otto.Subscribe;

import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import ru.wellalix.ceoboard.MyApp;
import ru.wellalix.ceoboard.R;
import ru.wellalix.ceoboard.models.entity.People;
import ru.wellalix.ceoboard.models.entity.enums.DataFieldType;
import ru.wellalix.ceoboard.models.entity.tasks.events.TaskDataField;
import ru.wellalix.ceoboard.models.events.EventOrderPeoplesSelected;
import ru.wellalix.ceoboard.ui.abstracts.UiUtils;
import ru.wellalix.ceoboard.ui.abstracts.navigation.FragmentNavigator;
import ru.wellalix.ceoboard.ui.abstracts.navigation.FragmentType;
import ru.wellalix.ceoboard.ui.peoples.people_select.PeopleSelectFragment;
import ru.wellalix.ceoboard.ui.tasks.data_fields.DataFieldValue;
import ru.wellalix.ceoboard.ui.widget.chips.abstracts.Chip;
import ru.wellalix.ceoboard.ui.widget.chips.chips_view.ChipSelectionListener;
import ru.wellalix.ceoboard.ui.widget.chips.chips_view.PeopleChipsView;
import ru.wellalix.ceoboard.ui.widget.chips.util.PeopleToChipConverter;

public class PeopleSelectDataFieldController extends DataFieldController {

    /**
     * Ids of the chosen people; it starts empty so isValid and getValue work before any default or
     * selection arrives, and it is replaced rather than mutated when the picker reports a new
     * selection.
     */
    private List<String> mSelectedPeoples = new ArrayList<>();
    /**
     * Collects every getPeopleByIds subscription so onDestroy can dispose them all at once.
     */
    private CompositeDisposable mSubscription = new CompositeDisposable();
    private PeopleChipsView mPeopleChips;
    /**
     * Token sent with the latest picker request; it is cleared once a matching event arrives, so
     * the same reply cannot be applied twice.
     */
    private String mCommunicationToken;


    public PeopleSelectDataFieldController(TaskDataField df) {
        super(df);

        // The ids are copied because Arrays.asList returns a fixed-size list, and deleting a chip
        // removes ids from this list.
        if (df.getDefaultValues() != null) {
            mSelectedPeoples = new ArrayList<>(Arrays.asList(df.getDefaultValues()));
        }

        // Registering in the constructor rather than in viewCreated lets picker events arrive even
        // while the view is gone; onDestroy is the matching unregister.
        MyApp.getApp().getDataManager().getBus().register(this);
    }

    @Override
    public boolean isValid() {
        // The field is valid once at least one id remains, whether it came from defaults, from the
        // picker, or was left after deletions.
        return !mSelectedPeoples.isEmpty();
    }

    @Override
    protected void viewCreated(View view) {
        mPeopleChips = (PeopleChipsView) view.findViewById(R.id.chips);

        // A tap on the chips area and the add button open the same picker.
        mPeopleChips.setOnClickListener(v -> openPeopleSelectDialog());
        mPeopleChips.setAddClickListener(() -> openPeopleSelectDialog());
        // Deleting a chip removes its id from the selection as well as the chip itself, so
        // getValue and isValid reflect the deletion without a reload.
        mPeopleChips.setOnChipDeletedListener(c -> {
            mSelectedPeoples.remove(c.getId());
            mPeopleChips.removeChip(c);
        });

        // The error text is set in advance; whether it shows is decided later through
        // displayError.
        mError.setText(R.string.select_worker);

        mPeopleChips.setChipSelectionListener(new ChipSelectionListener() {
            @Override
            public void chipSelected(Chip chip) {
                // Selecting a chip hides the soft keyboard and marks the field active; unselecting
                // a chip clears the active look.
                UiUtils.hideKeyBoard(getActivity(), view);
                displayAsActive(true);
            }

            @Override
            public void chipUnselected(Chip c) {
                displayAsActive(false);
            }
        });
        mLabel.setText(getFormattedTitle());

        // Loads People for the current ids, from defaults or an earlier pick, so a recreated view
        // shows its chips again; a copy of the list is passed to the query.
        if (mSelectedPeoples != null) {
            // Update chips
            mSubscription.add(MyApp.getApp().getDataManager().getPeopleByIds(new ArrayList<>(mSelectedPeoples))
                    .subscribe(this::showPeoples));
        }
    }

    private void showPeoples(List<People> people) {
        PeopleToChipConverter converter = new PeopleToChipConverter();
        // replaceAllChips discards the existing chips, so the view matches the most recently
        // loaded list.
        mPeopleChips.replaceAllChips(converter.convert(people));
        // An empty result leaves the error state as it was; any loaded person hides the error.
        if (people.size() != 0) displayError(false);
    }

    @Override
    public DataFieldValue getValue() {

        DataFieldValue dataFieldValue = null;

        // With no ids, the field is sent with a null value rather than an empty list.
        if (mSelectedPeoples != null && mSelectedPeoples.size() == 0) {
            dataFieldValue = new DataFieldValue<>(mTaskDataField.getId(), null);
        } else {
            boolean isSelectedSinglePeople = mSelectedPeoples != null && mSelectedPeoples.size() == 1;

            // A SELECT field with exactly one id sends that id alone. With more ids, or for a
            // MULTI_SELECT field, it sends the whole list.
            dataFieldValue = isDataFieldSingleSelect() && isSelectedSinglePeople
                    ? new DataFieldValue<>(mTaskDataField.getId(), mSelectedPeoples.get(0))
                    : mSelectedPeoples != null
                    ? new DataFieldValue<>(mTaskDataField.getId(), mSelectedPeoples)
                    : null;
        }

        return dataFieldValue;
    }

    /**
     * Only SELECT counts as single choice; every other type gets the multi layout and a
     * multi-choice picker.
     */
    private boolean isDataFieldSingleSelect() {
        return mTaskDataField.getType() == DataFieldType.SELECT;
    }


    @Override
    protected int getLayoutRes() {
        return isDataFieldSingleSelect() ? R.layout.data_field_people_select_single
                : R.layout.data_field_people_select_multi;
    }

    @Override
    public void onDestroy() {
        // Unregistering stops bus events from reaching a finished controller, and disposing drops
        // any People load whose result would otherwise update the chips.
        MyApp.getApp().getDataManager().getBus().unregister(this);
        if (mSubscription != null) mSubscription.dispose();
    }

    private void openPeopleSelectDialog() {
        FragmentNavigator navigator = (FragmentNavigator) getActivity();
        if (navigator != null) {
            Bundle bundle = new Bundle();
            // A new token is made each time the picker opens, so a reply from an older picker no
            // longer matches and is ignored.
            mCommunicationToken = UUID.randomUUID().toString();
            bundle.putBoolean("SINGLE CHOICE", isDataFieldSingleSelect());
            bundle.putString("COMMUNICATION TOKEN", mCommunicationToken);
            bundle.putString("TITLE", mTaskDataField.getTitle());

            // Passes the current ids so the picker opens with them already chosen.
            if (mSelectedPeoples != null) {
                bundle.putStringArrayList("PRESELECTED IDS",
                        new ArrayList<>(mSelectedPeoples));
            }
            // Nothing opens when the activity is null; the cast requires the host activity to
            // implement FragmentNavigator.
            navigator.addFragment(PeopleSelectFragment.class, bundle, FragmentType.CENTER);
        }
    }

    @Subscribe
    public void handlePeopleSelected(EventOrderPeoplesSelected event) {
        // Events whose token differs from the one this controller sent are skipped.
        if (TextUtils.equals(mCommunicationToken, event.getCommunicationToken())) {
            mCommunicationToken = null;
            mSelectedPeoples = new ArrayList<>(event.getPeoples());
            // Stores the new ids as the field's value right away, before the People load finishes
            // and the chips redraw.
            setDataFieldValue(new DataFieldValue<>(mTaskDataField.getId(), mSelectedPeoples));
            mSubscription.add(MyApp.getApp().getDataManager().getPeopleByIds(new ArrayList
                    <>(event.getPeoples())).subscribe(this::showPeoples));
        }
    }
}
