/*
 * Lets the user pick several dictionary entries for a task field and shows them as chips. Opening
 * the entity selection screen tags the request with a fresh random token. Results come back as
 * EventEntitiesSelected on the data manager's event stream, and only events with the current token
 * and a non-empty entity list replace the stored selection and the chips. Deleting a chip removes
 * the matching entity from the stored list, and getValue turns that list into ids. The
 * subscription lives from construction until onDestroy.
 */
package ru.wellalix.ceoboard.ui.tasks.data_fields.controllers.multi_select;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import ru.wellalix.ceoboard.MyApp;
import ru.wellalix.ceoboard.R;
import ru.wellalix.ceoboard.models.entity.tasks.events.TaskDataField;
import ru.wellalix.ceoboard.models.events.entity_selected.EventEntitiesSelected;
import ru.wellalix.ceoboard.models.events.entity_selected.SelectedEntityInfo;
import ru.wellalix.ceoboard.ui.abstracts.navigation.FragmentNavigator;
import ru.wellalix.ceoboard.ui.abstracts.navigation.FragmentType;
import ru.wellalix.ceoboard.ui.tasks.data_fields.DataFieldValue;
import ru.wellalix.ceoboard.ui.tasks.data_fields.controllers.DataFieldController;
import ru.wellalix.ceoboard.ui.widget.chips.abstracts.Chip;
import ru.wellalix.ceoboard.ui.widget.chips.adapter.simple.SimpleChipsAdapter;
import ru.wellalix.ceoboard.ui.widget.chips.adapter.simple.SimpleSelectingAdapter;
import ru.wellalix.ceoboard.ui.widget.chips.chips_view.ChipSelectionListener;
import ru.wellalix.ceoboard.ui.widget.chips.chips_view.SimpleChipsView;
import ru.wellalix.ceoboard.ui.widget.chips.util.SelectedEntityInfoToChipConverter;
import ru.wellalix.ceoboard.ui.widget.dialogs.entity_select.EntitySelectFragment;
import ru.wellalix.ceoboard.ui.widget.dialogs.entity_select.util.CheckingStyle;
import ru.wellalix.ceoboard.ui.widget.dialogs.entity_select.util.EntityType;
import ru.wellalix.ceoboard.ui.widget.dialogs.entity_select.util.SelectIndicatorType;

public class MultiSelectDataFieldController extends DataFieldController {

    private SimpleChipsView mChipsView;
    private SimpleChipsAdapter mAdapter;
    private SelectedEntityInfoToChipConverter mConverter;
    /**
     * Starts as an empty list rather than null, so the preselected ids and the value are empty
     * lists before anything is chosen.
     */
    private List<SelectedEntityInfo> mResult = new ArrayList<>();
    private TextView mLabel;
    /**
     * Regenerated on every openDialog, so results carrying the token of an earlier opening no
     * longer match.
     */
    private String mCommunicationToken;
    private CompositeDisposable mSubscription = new CompositeDisposable();

    public MultiSelectDataFieldController(TaskDataField taskDataField) {
        super(taskDataField);
        mConverter = new SelectedEntityInfoToChipConverter();
        // The adapter gets openDialog as its callback for opening the selection screen.
        mAdapter = new SimpleSelectingAdapter(this::openDialog);
        // Both callbacks recolour mLabel, which is only assigned in viewCreated, so chips must not
        // be selected before the view exists.
        mAdapter.setChipSelectionListener(new ChipSelectionListener() {
            @Override
            public void chipSelected(Chip chip) {
                Context context = mLabel.getContext();
                mLabel.setTextColor(context.getResources().getColor(R.color.primary));
            }

            @Override
            public void chipUnselected(Chip chip) {
                Context context = mLabel.getContext();
                mLabel.setTextColor(context.getResources().getColor(R.color.md_grey_400));
            }
        });
        // Events with another token, no entity list or an empty list are ignored, so an empty
        // result never clears an existing selection.
        MyApp.getApp().getDataManager().registerSubscription(mSubscription, o -> {
            if (o instanceof EventEntitiesSelected) {
                EventEntitiesSelected event = (EventEntitiesSelected) o;
                if (TextUtils.equals(event.getCommunicationToken(), mCommunicationToken)
                        && event.getEntities() != null
                        && event.getEntities().size() != 0) {
                    handleResult(event.getEntities());
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        // Disposing here stops selection events from reaching this controller after it is
        // destroyed.
        mSubscription.dispose();
    }

    protected void openDialog() {
        Bundle args = getArguments();
        // Example: opening the screen twice produces two different tokens, and from then on only a
        // result carrying the second one is accepted.
        mCommunicationToken = UUID.randomUUID().toString();
        args.putString("COMMUNICATION TOKEN", mCommunicationToken);
        ((FragmentNavigator) getActivity()).addFragment(EntitySelectFragment.class, args, FragmentType.CENTER);
    }

    protected void handleResult(List<SelectedEntityInfo> entities) {
        // The event's list object itself becomes the stored selection, and later chip deletions
        // remove items from that same list.
        mResult = entities;
        List<Chip> chips = mConverter.convert(entities);
        mChipsView.replaceAllChips(chips);
    }

    protected Bundle getArguments() {
        // Built fresh for each opening; SELECTED IDS comes from the current selection, so the
        // screen opens with those entries marked.
        Bundle extras = new Bundle();
        extras.putString("DICTIONARY ID", mTaskDataField.getReferenceType());
        extras.putSerializable("ENTITY TYPE", EntityType.DICT);
        extras.putBoolean("SINGLE SELECT", false);
        extras.putString("TITLE", mTaskDataField.getTitle());
        extras.putSerializable("CHECKING STYLE", CheckingStyle.SELECT);
        extras.putSerializable("SELECT INDICATOR", SelectIndicatorType.CHIPS);
        extras.putStringArrayList("SELECTED IDS", getPreselectedIds());
        return extras;
    }

    private ArrayList<String> getPreselectedIds() {
        ArrayList<String> list = new ArrayList<>();
        for(SelectedEntityInfo info : mResult) {
            list.add(info.getId());
        }
        return list;
    }

    @Override
    public boolean isValid() {
        // Only checks for null, so an empty selection still passes.
        return mResult != null;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.data_field_multiselect;
    }

    @Override
    protected void viewCreated(View view) {
        mChipsView = (SimpleChipsView) view.findViewById(R.id.chips);
        mChipsView.setAdapter(mAdapter);
        mChipsView.setOnChipDeletedListener(chip -> {
            removeSelectedEntityById(chip.getId());
            // The entity leaves mResult before its chip is removed, which keeps getValue in step
            // with the chips on screen.
            mChipsView.removeChip(chip.getId());
        });
        mLabel = (TextView) view.findViewById(R.id.label);
        mLabel.setText(getTitle());
    }

    private void removeSelectedEntityById(String id) {
        for (SelectedEntityInfo info : mResult) {
            if (TextUtils.equals(id, info.getId())) {
                mResult.remove(info);
                // Stopping right after the removal matters: continuing an enhanced for loop over a
                // java.util list such as ArrayList after removing from it throws
                // ConcurrentModificationException. Only the first entity with that id is removed.
                break;
            }
        }
    }

    @Override
    public DataFieldValue<List<String>> getValue() {
        // Example: entities with ids a and b give the value [a, b], and no selection gives an
        // empty list, never null.
        List<String> id = new ArrayList<>();
        for(SelectedEntityInfo element : mResult){
            id.add(element.getId());
        }
        return new DataFieldValue<>(mTaskDataField.getId(), id);
    }
}
