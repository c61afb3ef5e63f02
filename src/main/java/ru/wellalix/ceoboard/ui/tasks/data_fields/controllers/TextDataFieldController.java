/*
 * Edits a multi-line text task data field with a WellalixEditText, using the formatted hint as its
 * placeholder and without seeding from default values. viewCreated restores edit state from the
 * controller-held bundle and shows any existing value, onTextChanged pushes each change into
 * setDataFieldValue, and viewDestroyed saves the state back to that bundle.
 */
package ru.wellalix.ceoboard.ui.tasks.data_fields.controllers;

import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import ru.wellalix.ceoboard.R;
import ru.wellalix.ceoboard.models.entity.tasks.events.TaskDataField;
import ru.wellalix.ceoboard.ui.tasks.data_fields.DataFieldValue;
import ru.wellalix.ceoboard.ui.widget.WellalixEditText;

public class TextDataFieldController extends DataFieldController implements TextWatcher {

    private WellalixEditText mEditText;
    private Bundle savedInstanceState = new Bundle();

    public TextDataFieldController(TaskDataField df) {
        super(df);
    }

    @Override
    public boolean isValid() {
        // Depends on mEditText, so calling it before viewCreated throws a NullPointerException;
        // getValue has the same requirement.
        return !mEditText.getText().isEmpty();
    }

    @Override
    public DataFieldValue getValue() {
        return new DataFieldValue<>(mTaskDataField.getId(), mEditText.getText());
    }

    @Override
    protected void viewCreated(View view) {
        mEditText = (WellalixEditText) view.findViewById(R.id.text);
        // Turned off before restoring, so after recreation only the controller's bundle supplies
        // the widget state.
        mEditText.setSaveEnabled(false);
        mEditText.restoreInstanceFromBundle(savedInstanceState);
        mEditText.setHint(getFormattedHint());
        mEditText.setSingleLine(false);

        if (mTaskDataField.isRequired()) {
            mEditText.setValidator(s -> !s.toString().isEmpty(),
                    view.getResources().getString(R.string.field_fill));
        }

        if (mDataFieldValue != null && mDataFieldValue.getValue() != null) {
            // Runs 20 ms later, after the listener below is attached, so setting the text also
            // triggers onTextChanged and stores the value as a String.
            mEditText.postDelayed(() -> mEditText.setText(mDataFieldValue.getValue().toString()), 20);
        }
        mEditText.addOnTextChangeListener(this);
    }

    @Override
    @LayoutRes
    protected int getLayoutRes() {
        return R.layout.data_field_text;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        setDataFieldValue(new DataFieldValue<>(mTaskDataField.getId(), s.toString()));
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    protected void showError(boolean isDisplay) {
        if (isDisplay) {
            mEditText.displayErrorIfInvalid();
        } else {
            mEditText.setErrorEnabled(false);
        }
    }

    @Override
    public void viewDestroyed() {
        super.viewDestroyed();
        // Saved after super so the next viewCreated can restore it from this bundle.
        mEditText.saveInstanceToBundle(savedInstanceState);
    }
}
