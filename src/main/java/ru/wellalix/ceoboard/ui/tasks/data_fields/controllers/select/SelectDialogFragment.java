/*
 * Shows a dialog listing the elements of one dictionary and reports the user's pick through a
 * TargetCallback. The elements are loaded by a SelectDialogPresenter built from the "dict id"
 * argument. The request code given to setResultCallback selects single or multiple mode. That mode
 * sets the row layout and the ListView choice mode, decides how taps update mSelectedItems, and
 * picks which result code and intent extra the OK button sends. The dialog view is inflated in
 * onCreateDialog, which calls onViewCreated itself to bind the list and start loading, and the
 * presenter is released in onDestroy.
 */
package ru.wellalix.ceoboard.ui.tasks.data_fields.controllers.select;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;

import java.util.ArrayList;
import java.util.List;

import ru.wellalix.ceoboard.R;
import ru.wellalix.ceoboard.models.entity.DictionaryElement;
import ru.wellalix.ceoboard.ui.abstracts.BaseDialogFragment;

public class SelectDialogFragment extends BaseDialogFragment implements SelectDialogView {
    /**
     * Same string that onCreate uses to read the dictionary id for the presenter.
     */
    public static final String ARGUMENT_DICT_ID = "dict id";
    public static final String ARGUMENT_TITLE = "ARGUMENT_TITLE";
    public static final String RESULT_SINGLE_ITEM = "singleitem";
    public static final String RESULT_MULTI_ITEMS = "multiitems";
    /**
     * setResultCallback should receive one of these; any code other than REQUEST_CODE_SINGLE_ITEM,
     * including the unset default 0, gives multiple mode.
     */
    public static final int REQUEST_CODE_SINGLE_ITEM = 3;
    public static final int REQUEST_CODE_MULTI_ITEM = 4;
    /**
     * Result codes passed to TargetCallback.onResult for a single pick and for a multiple pick.
     */
    public final static int RESULT_CODE_SINGLE_ELEMENT = 1;
    public final static int RESULT_CODE_MULIT_ELEMENT = 2;

    private SelectDialogPresenter mPresetner;
    /**
     * Elements the user has chosen, in tap order; in single mode it holds at most one.
     */
    private ArrayList<DictionaryElement> mSelectedItems = new ArrayList<>();
    private ListView mSelectionItems;
    private ProgressBar mProgressBar;
    private TargetCallback mTargetCallback;
    private int mRequestCode;
    private String mTitle;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps the presenter, callback, request code and selection across
        // configuration changes.
        setRetainInstance(true);
        mPresetner = new SelectDialogPresenter(getArguments().getString("dict id"));
        // A missing title argument leaves the dialog without a title.
        mTitle = getArguments().getString(ARGUMENT_TITLE, null);
    }

    /**
     * Should be called before the dialog is shown: the request code shapes the list when elements
     * arrive, and the OK button calls mTargetCallback directly.
     */
    public void setResultCallback(TargetCallback callback, int requestCode) {
        mTargetCallback = callback;
        mRequestCode = requestCode;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(mTitle);
        builder.setNegativeButton(getString(R.string.dialog_btn_cancel), (dialog, which) -> {
            SelectDialogFragment.this.dismiss();
        });
        // OK reports the current selection, and AlertDialog's own button handling then closes the
        // dialog.
        builder.setPositiveButton(getString(R.string.dialog_btn_ok), (dialog, which) -> {
            if (mRequestCode == REQUEST_CODE_SINGLE_ITEM) {
                mTargetCallback.onResult(RESULT_CODE_SINGLE_ELEMENT, getSingleElementIntent());
            } else {
                mTargetCallback.onResult(RESULT_CODE_MULIT_ELEMENT, getMultiElementIntent());
            }
        });
        View view = getActivity().getLayoutInflater().inflate(R.layout.fragment_select_dialog, null, false);
        builder.setView(view);
        // The view comes from the builder rather than onCreateView, so onViewCreated is called
        // here to find the list and progress bar and start the load.
        onViewCreated(view, savedInstanceState);
        return builder.create();
    }

    private Intent getSingleElementIntent(){
        Intent data = new Intent();
        Bundle extras = new Bundle();
        // With nothing selected the extras stay empty, so the receiver finds no RESULT_SINGLE_ITEM
        // entry.
        if (!mSelectedItems.isEmpty()){
            extras.putParcelable(RESULT_SINGLE_ITEM, mSelectedItems.get(0));
        }
        data.putExtras(extras);
        return data;
    }

    private Intent getMultiElementIntent(){
        Intent data = new Intent();
        Bundle extras = new Bundle();
        // The whole list goes into the extras, even when it is empty.
        extras.putParcelableArrayList(RESULT_MULTI_ITEMS, mSelectedItems);
        data.putExtras(extras);
        return data;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        mSelectionItems = (ListView) view.findViewById(R.id.selectionItems);
        mProgressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        mPresetner.setView(this);
        // The loaded elements arrive later through showElements.
        mPresetner.getData();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Errors, empty states and success messages from the presenter are ignored here, so the dialog
     * shows nothing for them.
     */
    @Override
    public void showError(String message, View.OnClickListener onUpdateCallback) {

    }

    @Override
    public void showError(String message) {

    }

    @Override
    public void hideError() {

    }

    @Override
    public void displayNoData(boolean isData, View.OnClickListener onUpdateCallback, String textHolder) {

    }

    @Override
    public void showSuccess(String message) {

    }

    @Override
    public void showElements(List<DictionaryElement> dictionaryElements) {
        // Example: with REQUEST_CODE_SINGLE_ITEM, rows use the single-choice layout and
        // CHOICE_MODE_SINGLE; any other code gives multiple-choice rows and CHOICE_MODE_MULTIPLE.
        // Each row shows its element's toString().
        ArrayAdapter<DictionaryElement> adapter = new ArrayAdapter<>(getContext(),
                mRequestCode == REQUEST_CODE_SINGLE_ITEM
                        ? android.R.layout.simple_list_item_single_choice
                        : android.R.layout.simple_list_item_multiple_choice, dictionaryElements);
        mSelectionItems.setAdapter(adapter);
        if (mRequestCode == REQUEST_CODE_SINGLE_ITEM) {
            mSelectionItems.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        } else {
            mSelectionItems.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        }

        // The ListView draws the check marks itself, and this listener keeps mSelectedItems in
        // step with them.
        mSelectionItems.setOnItemClickListener((parent, view, position, id) -> {
            dictionaryElementSelected(position, dictionaryElements);
        });
    }

    private void dictionaryElementSelected(int position, List<DictionaryElement> dictionaryElements) {
        DictionaryElement selectedElement = dictionaryElements.get(position);
        // In single mode the tapped element replaces whatever was chosen before.
        if (mRequestCode == REQUEST_CODE_SINGLE_ITEM) {
            mSelectedItems.clear();
            mSelectedItems.add(selectedElement);
        } else {
            // In multiple mode a tap toggles the element, relying on DictionaryElement.equals;
            // tapping A, then B, then A leaves [B].
            if (mSelectedItems.contains(selectedElement)) {
                mSelectedItems.remove(selectedElement);
            } else {
                mSelectedItems.add(selectedElement);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disposes the presenter's load so a pending result does not reach this destroyed
        // fragment.
        mPresetner.freeResources();
        mPresetner = null;
    }

    /**
     * Receives the result code and intent when OK is pressed.
     */
    public interface TargetCallback {
        void onResult(int resultCode, Intent data);
    }
}
