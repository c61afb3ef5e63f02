package ru.wellalix.ceoboard.ui.widget.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;

import com.afollestad.materialdialogs.MaterialDialog;

public class DialogWrapper extends DialogFragment {

    private MaterialDialog.Builder mDialog;

    /**
     * Retained so the builder field survives a configuration change. setBuilder must be called
     * before onCreateDialog.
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
        return mDialog.build();
    }
}
