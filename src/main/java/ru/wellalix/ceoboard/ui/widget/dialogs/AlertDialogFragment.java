package ru.wellalix.ceoboard.ui.widget.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.widget.Button;

import ru.wellalix.ceoboard.R;

/**
 * setBuilder must be called before the dialog is created, because onCreateDialog uses mBuilder
 * without a null check.
 */
public class AlertDialogFragment extends DialogFragment {

    AlertDialog mDialog;
    AlertDialog.Builder mBuilder;

    public static AlertDialogFragment newInstance() {
        AlertDialogFragment alertDialogFragment = new AlertDialogFragment();
        return alertDialogFragment;
    }

    public AlertDialog getmDialog() {
        return mDialog;
    }

    public void setmDialog(AlertDialog mDialog) {
        this.mDialog = mDialog;
    }

    public AlertDialog.Builder getmBuilder() {
        return mBuilder;
    }

    public void setBuilder(AlertDialog.Builder mBuilder) {
        this.mBuilder = mBuilder;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The builder lives only in a field, not in the Bundle. The fragment is retained, but
        // onCreateDialog closes a dialog recreated after a configuration change.
        setRetainInstance(true);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Recreated after a rotation or a restore: a kept builder holds the activity that is gone,
        // so this dialog is closed instead of being built from it.
        if (savedInstanceState != null) {
            dismissAllowingStateLoss();
            return super.onCreateDialog(savedInstanceState);
        }
        AlertDialog.Builder builder = mBuilder;
        builder.create();
        mDialog = builder.create();
        // getButton returns null until the dialog has been shown, so the buttons are recolored
        // after show().
        mDialog.show();
        Button negButton = mDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        negButton.setTextColor(getResources().getColor(R.color.primary));
        Button posButton = mDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        posButton.setTextColor(getResources().getColor(R.color.primary));
        return mDialog;
    }

    @Override
    public void onDestroyView() {
        Dialog dialog = getDialog();
        // A retained fragment's dialog would otherwise be dismissed when its view is destroyed on
        // a configuration change.
        if (dialog != null && getRetainInstance())
            dialog.setDismissMessage(null);
        super.onDestroyView();
    }

}
