/*
 * Shows a single-choice list dialog built from its arguments, which hold display names and a
 * parallel array of ids. The index tapped last is kept in a field, and OK reads that field. OK
 * delivers the chosen id in one of two ways. With no communication token and a parent fragment
 * present, it goes to the parent's onActivityResult. Otherwise it goes out as a
 * SingleSelectResultEvent on the app's Rx bus. If a TargetCallback was registered through
 * setTargetCallback, that callback also receives a DictionaryElement with the id and title.
 */
package ru.wellalix.ceoboard.ui.widget.dialogs;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.res.ResourcesCompat;

import com.afollestad.materialdialogs.MaterialDialog;

import ru.wellalix.ceoboard.MyApp;
import ru.wellalix.ceoboard.R;
import ru.wellalix.ceoboard.models.entity.DictionaryElement;
import ru.wellalix.ceoboard.models.events.SingleSelectResultEvent;
import ru.wellalix.ceoboard.ui.tasks.data_fields.controllers.select.SelectDialogFragment;

import timber.log.Timber;

public class SingleSelectDialogFragment extends BasePickerDialog {

    /**
     * Passed as the resultCode to the parent's onActivityResult, so the parent can tell this
     * result apart.
     */
    public final static int CODE_SELECT_DONE = 324;

    public static final String RESULT_SElECTED_ITEM = "dfdfl;jg;aklsdjf/";

    public final static String ARGUMENT_SELECTED_ITEM_INDEX = "asmd";
    public final static String ARGUMENT_SELECTABLE_ITEM_NAMES = "ksdfjg.a";
    public final static String ARGUMENT_SELECTABLE_IDS = "selectable ids";
    public final static String ARGUMENT_TITLE = "title";
    public final static String ARGUMENT_COMMUNICATION_TOKEN = "communication token :)";

    private String[] mSelectableIds;
    private CharSequence[] mSelectableItems;

    /**
     * -1 means nothing has been chosen on this instance yet, so the argument is read only then,
     * and a rebuilt dialog keeps the user's latest pick.
     */
    private int mSelectedItemIndex = -1;
    private String mCommunicationToken;

    private SelectDialogFragment.TargetCallback targetCallback;
    private int requestCode;

    public void setTargetCallback(SelectDialogFragment.TargetCallback targetCallback, int requestCode) {
        this.requestCode = requestCode;
        this.targetCallback = targetCallback;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Timber.d("было: mSelectedItemIndex %d", mSelectedItemIndex);

        if (mSelectedItemIndex == -1){
            // Bundle.getInt returns 0 when the key is absent, so the first item is then
            // preselected.
            mSelectedItemIndex = getArguments().getInt(ARGUMENT_SELECTED_ITEM_INDEX);
        }
        Timber.d("стало: mSelectedItemIndex %d", mSelectedItemIndex);
        mSelectableIds = getArguments().getStringArray(ARGUMENT_SELECTABLE_IDS);

        mCommunicationToken = getArguments().getString(ARGUMENT_COMMUNICATION_TOKEN);

        int color = ResourcesCompat.getColor(getResources(), R.color.primary, null);
        mSelectableItems = getArguments().getCharSequenceArray(ARGUMENT_SELECTABLE_ITEM_NAMES);
        return new MaterialDialog.Builder(getActivity())
                .items(mSelectableItems)
                .alwaysCallSingleChoiceCallback()
                .itemsCallbackSingleChoice(mSelectedItemIndex, ((dialog1, itemView, which, text) -> {
                    mSelectedItemIndex = which;

                    // Returning true lets the tapped row become the visible selection.
                    return true;
                }))
                .title(getArguments().getString(ARGUMENT_TITLE))

                .positiveText(getString(R.string.dialog_btn_ok))
                .onPositive((dialog, which) -> okClicked(mSelectedItemIndex))
                .negativeText(getString(R.string.dialog_btn_cancel))

                .buttonRippleColor(color)
                .negativeColor(color)
                .positiveColor(color)
                .widgetColor(color)
                .itemsColorRes(R.color.black)
                .build();
    }

    private void okClicked(int selectedItemIndex){
        // A negative index means nothing is selected, and then nothing is delivered at all.
        if (selectedItemIndex >= 0) {
            // Names and ids are parallel arrays, so the index chosen in the list picks the id at
            // the same position.
            String selectedId = mSelectableIds[selectedItemIndex];
            // With a null token and a parent, the parent gets the result. With a token such as
            // "x", or with no parent, a bus event carrying that token (possibly null) is sent
            // instead.
            if (mCommunicationToken == null && getParentFragment() != null) {
                Intent resultIntent = new Intent();
                resultIntent.putExtra(RESULT_SElECTED_ITEM, selectedId);
                getParentFragment().onActivityResult(mTargetRequestCode,
                        CODE_SELECT_DONE, new Intent(resultIntent));
            } else {
                SingleSelectResultEvent event = new SingleSelectResultEvent(mCommunicationToken);
                event.setSelectedItemId(selectedId);
                MyApp.getApp().getDataManager().getRxBusSingleton().send(event);
            }

            // This runs independently of the branch above, so a caller can receive the result
            // twice, once per channel.
            if (targetCallback != null){
                targetCallback.onResult(requestCode, getSingleElementIntent(selectedItemIndex));
            }
        }
    }

    /**
     * Packs id and display title into a DictionaryElement under the "singleitem" extra; the index
     * must be valid for both arrays.
     */
    private Intent getSingleElementIntent(int selectedIndex){
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        DictionaryElement element = new DictionaryElement();
        element.setId(mSelectableIds[selectedIndex]);
        element.setTitle(mSelectableItems[selectedIndex].toString());
        bundle.putParcelable("singleitem", element);
        intent.putExtras(bundle);
        return intent;
    }
}
