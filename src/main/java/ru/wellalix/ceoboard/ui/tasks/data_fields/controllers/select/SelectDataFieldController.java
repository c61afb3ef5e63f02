/*
 * Base class for fields whose value is picked on a separate entity selection screen and shown as
 * text in an edit box that cannot be typed into. Clicking the box calls openDialog, which takes
 * the screen's arguments from the subclass, adds a fresh random token and shows
 * EntitySelectFragment. Matching EventEntitiesSelected events from the data manager go to the
 * subclass's handleResult, and the box then shows the subclass's description. The subscription is
 * created in the constructor and disposed in onDestroy.
 */
package ru.wellalix.ceoboard.ui.tasks.data_fields.controllers.select;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import io.reactivex.disposables.CompositeDisposable;

import java.util.List;
import java.util.UUID;

import ru.wellalix.ceoboard.MyApp;
import ru.wellalix.ceoboard.R;
import ru.wellalix.ceoboard.models.entity.tasks.events.TaskDataField;
import ru.wellalix.ceoboard.models.events.entity_selected.EventEntitiesSelected;
import ru.wellalix.ceoboard.models.events.entity_selected.SelectedEntityInfo;
import ru.wellalix.ceoboard.ui.abstracts.navigation.FragmentNavigator;
import ru.wellalix.ceoboard.ui.abstracts.navigation.FragmentType;
import ru.wellalix.ceoboard.ui.tasks.data_fields.controllers.DataFieldController;
import ru.wellalix.ceoboard.ui.widget.WellalixEditText;
import ru.wellalix.ceoboard.ui.widget.dialogs.entity_select.EntitySelectFragment;

public abstract class SelectDataFieldController extends DataFieldController {

    private WellalixEditText mEditText;
    private CompositeDisposable mSubscription = new CompositeDisposable();
    /**
     * Protected so subclasses can read it; it changes on each openDialog, so results tagged for an
     * earlier opening stop matching.
     */
    protected String mCommunicationToken;

    public SelectDataFieldController(TaskDataField taskDataField) {
        super(taskDataField);
        MyApp.getApp().getDataManager().registerSubscription(mSubscription, o -> {
            if (o instanceof EventEntitiesSelected) {
                EventEntitiesSelected event = (EventEntitiesSelected) o;
                if (TextUtils.equals(event.getCommunicationToken(), mCommunicationToken)
                        && event.getEntities() != null
                        && event.getEntities().size() != 0) {
                    handleResult(event.getEntities());
                    // Runs after handleResult so the text shows the new selection.
                    mEditText.setText(getResultDescription());
                }
            }
        });
    }

    @Override
    protected void viewCreated(View view) {
        mEditText = (WellalixEditText) view.findViewById(R.id.ret);
        mEditText.setHint(mTaskDataField.getTitle());
        // Not focusable, so a tap fires the click listener instead of focusing the field and
        // raising the keyboard.
        mEditText.setFocusable(false);
        mEditText.disableSuggestions();
        mEditText.setOnClickListener(v -> {
            openDialog();
        });
        // Restores the text when the view is created again after a choice was already made; a null
        // description leaves the hint visible.
        if (getResultDescription() != null){
            mEditText.setText(getResultDescription());
        }
    }

    @Override
    public void onDestroy() {
        mSubscription.dispose();
    }

    protected void openDialog() {
        Bundle args = getArguments();
        mCommunicationToken = UUID.randomUUID().toString();
        args.putString("COMMUNICATION TOKEN", mCommunicationToken);
        ((FragmentNavigator) getActivity()).addFragment(EntitySelectFragment.class, args, FragmentType.CENTER);
    }

    /**
     * Called only with a non-null, non-empty list.
     */
    protected abstract void handleResult(List<SelectedEntityInfo> entities);

    /**
     * Must return a mutable Bundle, since openDialog adds the token to it before passing it on.
     */
    protected abstract Bundle getArguments();

    /**
     * Null means nothing has been chosen and no text is set.
     */
    protected abstract String getResultDescription();

    @Override
    protected int getLayoutRes() {
        return R.layout.data_field_select;
    }

    @Override
    protected void showError(boolean isShow) {
        // The error shown is the field_fill string resource.
        if (isShow){
            String errorText = mEditText.getContext().getResources().getString(R.string.field_fill);
            mEditText.dislplayError(errorText);
        }else {
            mEditText.hideError();
        }
    }
}
