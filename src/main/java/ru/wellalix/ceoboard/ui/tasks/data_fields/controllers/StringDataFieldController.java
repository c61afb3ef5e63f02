/*
 * Edits a free-text task data field through a WellalixEditText, seeded from the field's default
 * values. The constructor stores the default as the value, viewCreated restores saved edit state
 * and shows that value, and onTextChanged writes every change back through setDataFieldValue. On
 * viewDestroyed the widget state goes into the controller-held bundle, so a recreated view gets it
 * back.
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

public class StringDataFieldController extends DataFieldController implements TextWatcher {
    /**
     * The controller holds this bundle rather than the view, so it survives while the view is
     * destroyed and rebuilt.
     */
    Bundle savedInstanceState = new Bundle();
    private WellalixEditText mEditText;

    public StringDataFieldController(TaskDataField df) {
        super(df);

        if (mTaskDataField != null) {
            if (mTaskDataField.getDefaultValues() != null) {
                setDataFieldValue(new DataFieldValue<>(mTaskDataField.getId(),
                        mTaskDataField.getDefaultValues()));
            }
        }
    }

    @Override
    public boolean isValid() {
        // Reads the widget, so it works only after viewCreated has run; the same holds for
        // getValue.
        return !mEditText.getText().isEmpty();
    }

    @Override
    public DataFieldValue getValue() {
        return new DataFieldValue<>(mTaskDataField.getId(), mEditText.getText());
    }

    @Override
    protected void viewCreated(View view) {
        mEditText = (WellalixEditText) view.findViewById(R.id.text);
        mEditText.restoreInstanceFromBundle(savedInstanceState);
        mEditText.setSingleLine(false);
        // Platform state saving is turned off so that only the controller's bundle restores the
        // widget.
        mEditText.setSaveEnabled(false);
        mEditText.setHint(getFormattedTitle());

        if (mTaskDataField.isRequired()) {
            // Only required fields get the non-empty validator that showError relies on.
            mEditText.setValidator(s -> !s.toString().isEmpty(),
                    view.getResources().getString(R.string.field_fill));
        }

        if (mDataFieldValue != null && mDataFieldValue.getValue() != null) {
            // The text is set 20 ms later, after the listener below is attached, so this call also
            // fires onTextChanged and stores the value again as a String.
            mEditText.postDelayed(() -> mEditText.setText(mDataFieldValue.getValue().toString()), 20);
        }
        mEditText.addOnTextChangeListener(this);
    }

    @Override
    @LayoutRes
    protected int getLayoutRes() {
        return R.layout.data_field_string;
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
        // super runs first; the widget state then goes into the bundle that the next viewCreated
        // reads back.
        mEditText.saveInstanceToBundle(savedInstanceState);
    }
}
