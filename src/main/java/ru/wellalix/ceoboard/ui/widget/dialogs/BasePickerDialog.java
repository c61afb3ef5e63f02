package ru.wellalix.ceoboard.ui.widget.dialogs;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * Base of the picker dialogs. They are shown with the child fragment manager of the calling
 * fragment and hand their result to getParentFragment().onActivityResult with the request code
 * set here (kept across re-creation).
 */
public abstract class BasePickerDialog extends DialogFragment {

    private static final String STATE_TARGET_REQUEST_CODE = "picker target request code";

    protected int mTargetRequestCode;

    public void setTargetRequestCode(int requestCode) {
        mTargetRequestCode = requestCode;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            mTargetRequestCode = savedInstanceState.getInt(STATE_TARGET_REQUEST_CODE, mTargetRequestCode);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_TARGET_REQUEST_CODE, mTargetRequestCode);
    }
}
