/*
 * Shows a multi-choice list built from parallel argument arrays of ids and names under a required
 * title, with items pre-checked from an optional list of ids. Every change to the checked set
 * stores the checked indexes and publishes an EventMultiSelectDone on the app's rx bus with the
 * communication token and the checked ids. The fragment is retained, so the stored indexes outlive
 * a configuration change and take priority over the preselection when the dialog is rebuilt.
 */
package ru.wellalix.ceoboard.ui.widget.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.res.ResourcesCompat;
import android.text.TextUtils;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.Arrays;

import ru.wellalix.ceoboard.MyApp;
import ru.wellalix.ceoboard.R;
import ru.wellalix.ceoboard.models.events.EventMultiSelectDone;

import timber.log.Timber;

public class MultiSelectDialogFragment extends BasePickerDialog {

    public static final String ARGUMENT_SELECTABLE_IDS = "SELECTABLE IDS";

    public static final String ARGUMENT_SELECTABLE_NAMES = "SELECTABLE NAMES";

    public static final String ARGUMENT_PRESELECTED_ITEM_IDS = "SELECTED ITEMS";

    public static final String ARGUMENT_DIALOG_TITLE = "DIALOG TITLE";

    public static final String ARGUMENT_COMMUNICATION_TOKEN = "COMMUNICATION TOKEN";

    private String[] mSelectableIds;
    private CharSequence[] mSelectableNames;
    /**
     * Null until the preselection is mapped or the user first changes the selection.
     */
    private Integer[] mSelectedItemIndexes;
    private String mTitle;
    private String mCommunicationToken;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        mSelectableIds = getArguments().getStringArray(ARGUMENT_SELECTABLE_IDS);
        mSelectableNames = getArguments().getCharSequenceArray(ARGUMENT_SELECTABLE_NAMES);
        mTitle = getArguments().getString(ARGUMENT_DIALOG_TITLE);
        mCommunicationToken = getArguments().getString(ARGUMENT_COMMUNICATION_TOKEN);
        String[] preselectedIds = getArguments().getStringArray(ARGUMENT_PRESELECTED_ITEM_IDS);
        // The preselection applies only while no indexes are stored; after that, the retained
        // choice is kept.
        if ((mSelectedItemIndexes == null) && (preselectedIds != null)) {
            mSelectedItemIndexes = getIndexesByIds(preselectedIds);
        }
        checkPreconditions();
        int primaryColor = ResourcesCompat.getColor(getResources(), R.color.primary, null);
        return new MaterialDialog.Builder(getActivity()).
                items(mSelectableNames).
                alwaysCallMultiChoiceCallback().
                itemsCallbackMultiChoice(mSelectedItemIndexes, (dialog, which, text) -> {
                    mSelectedItemIndexes = which;
                    Timber.d(Arrays.toString(which));
                    MyApp.getApp().getDataManager().getRxBusSingleton().send(new EventMultiSelectDone(mCommunicationToken, getSelectedIds(which)));
                    // Returning true accepts the change of selection.
                    return true;
                }).title(mTitle).positiveText("OK").
                buttonRippleColor(primaryColor).
                positiveColor(primaryColor).
                widgetColor(primaryColor).
                itemsColorRes(R.color.black).build();
    }

    private Integer[] getIndexesByIds(String[] ids) {
        int idsLength = ids.length;
        Integer[] result = new Integer[idsLength];
        for (int i = 0; i < idsLength; i++) {
            // Example: preselected ["b"] with selectable ids ["a","b","c"] gives [1].
            result[i] = getIdIndex(ids[i]);
        }
        return result;
    }

    private int getIdIndex(String id) {
        for (int i = 0; i < mSelectableIds.length; i++) {
            // When an id appears twice, the first matching position wins; an id missing from the
            // selectable ids throws.
            if (TextUtils.equals(id, mSelectableIds[i])) return i;
        }
        throw new RuntimeException("Идентификаторы в ARGUMENT_PRESELECTED_ITEM_IDS и в ARGUMENT_SELECTABLE_IDS не совпадают.");
    }

    private String[] getSelectedIds(Integer[] selectedPositions) {
        String[] result;
        // Null positions give null ids rather than an empty array.
        if (selectedPositions == null) {
            result = null;
        } else {
            result = new String[selectedPositions.length];
            for (int i = 0; i < selectedPositions.length; i++) {
                result[i] = mSelectableIds[selectedPositions[i]];
            }
        }
        return result;
    }

    private Integer[] wrapArrayElements(int[] oldArray) {
        Integer[] result;
        if (oldArray == null) {
            result = null;
        } else {
            result = new Integer[oldArray.length];
            for (int i = 0; i < oldArray.length; i++) {
                result[i] = oldArray[i];
            }
        }
        return result;
    }

    private void checkPreconditions() {
        // Names and ids are matched by position, so their lengths must agree.
        if (mSelectableNames.length != mSelectableIds.length)
            throw new RuntimeException("Длина выбираемых идентификаторов и имен должна совпадать");
        if (mTitle == null) throw new RuntimeException("Заголовок диалога не может быть null");
    }

    @Override
    public void onDestroyView() {
        Dialog dialog = getDialog();
        // While the fragment is retained, the dismiss message is cleared before the view goes, so
        // tearing down the old window on a configuration change does not send it.
        if (dialog != null && getRetainInstance())
            dialog.setDismissMessage(null);
        super.onDestroyView();
    }
}
