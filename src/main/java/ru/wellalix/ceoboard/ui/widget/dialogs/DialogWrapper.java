package ru.wellalix.ceoboard.ui.widget.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;

import com.afollestad.materialdialogs.MaterialDialog;

public class DialogWrapper extends DialogFragment {

    private MaterialDialog.Builder mDialog;

    /**
     * Retained over a configuration change, though onCreateDialog then closes the dialog.
     * setBuilder must be called before the first onCreateDialog.
     */
    public DialogWrapper() {
        setRetainInstance(true);
    }

    public void setBuilder(MaterialDialog.Builder dialog) {
        setRetainInstance(true);
        mDialog = dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Recreated after a rotation or a restore: the builder holds the activity that is gone, or
        // is not set at all, so this dialog is closed instead of being built from it.
        if (savedInstanceState != null) {
            dismissAllowingStateLoss();
            return super.onCreateDialog(savedInstanceState);
        }
        return mDialog.build();
    }
}
