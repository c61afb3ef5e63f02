/*
 * Shows and hides one non-cancelable, indeterminate progress dialog through a fragment manager.
 * showProgress stores the message in both a field and the arguments bundle. onCreate reads it back
 * and onCreateDialog builds the material dialog from it, while cancel dismisses whichever fragment
 * holds the tag.
 */
package ru.wellalix.ceoboard.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;

import com.afollestad.materialdialogs.MaterialDialog;

import ru.wellalix.ceoboard.R;

public class ProgressDialogFragment extends DialogFragment {
    /**
     * A single tag lets showProgress and cancel find the same dialog instance.
     */
    private static final String TAG = "ProgressDialogFragment";
    private String message;
    public static final String ARG_MESSAGE = "ARG_MESSAGE";

    public static void showProgress(FragmentManager fragmentManager, String message){
        // Skips creation when a dialog with this tag is already attached, so repeated calls don't
        // stack dialogs.
        if (fragmentManager.findFragmentByTag(TAG) == null){
            ProgressDialogFragment pdf = new ProgressDialogFragment();
            pdf.message = message;
            Bundle args = new Bundle();
            args.putString(ARG_MESSAGE, message);
            pdf.setArguments(args);
            pdf.show(fragmentManager, TAG);

        }
    }

    public static void cancel(FragmentManager fragmentManager){
        if (fragmentManager.findFragmentByTag(TAG) != null){
            ProgressDialogFragment pdf = (ProgressDialogFragment) fragmentManager.findFragmentByTag(TAG);
            pdf.dismiss();
        }
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The field set in showProgress is lost when the system recreates the fragment, so the
        // message comes back from the arguments.
        if (getArguments() != null)
            message = getArguments().getString(ARG_MESSAGE);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog progressDialog = new MaterialDialog.Builder(getActivity())
                .content(message)
                .progress(true, 0)
                .progressIndeterminateStyle(false)
                .cancelable(false)
                .widgetColor(getActivity().getResources().getColor(R.color.primary))
                .build();
        return progressDialog;
    }
}
