/*
 * Base for picker dialogs that have their own OK and Cancel buttons and no title bar. After the
 * subclass's layout is created, it finds the bt_ok and bt_cancel views and attaches the click
 * listeners the subclass supplies, so every subclass layout needs both ids.
 */
package ru.wellalix.ceoboard.ui.widget.dialogs;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.Button;

import ru.wellalix.ceoboard.R;

public abstract class OkCancelPickerDialog extends BasePickerDialog {

    protected Button mOkButton;
    protected Button mCancelButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.AlertDialogBlue);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mOkButton = (Button) view.findViewById(R.id.bt_ok);
        mCancelButton = (Button) view.findViewById(R.id.bt_cancel);
        setUpButtons();
    }

    private void setUpButtons() {
        // The listeners are requested again each time a view is created.
        mOkButton.setOnClickListener(getOkButtonListener());
        mCancelButton.setOnClickListener(getCancelButtonListener());
    }

    protected abstract View.OnClickListener getOkButtonListener();

    protected abstract View.OnClickListener getCancelButtonListener();
}
