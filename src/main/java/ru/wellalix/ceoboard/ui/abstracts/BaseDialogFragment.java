package ru.wellalix.ceoboard.ui.abstracts;

import android.support.v4.app.DialogFragment;

// base class for dialog fragments
public class BaseDialogFragment extends DialogFragment {
}
