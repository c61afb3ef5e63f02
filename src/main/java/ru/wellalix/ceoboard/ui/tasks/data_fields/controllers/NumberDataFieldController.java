/*
 * Numeric input built on WellalixEditText. Each text change is parsed as a double and pushed
 * through setDataFieldValue, so a listener sees the running value. The editor's state is kept in a
 * private Bundle, saved in viewDestroyed and restored in viewCreated, so the text survives the
 * view being rebuilt. The last recorded value is also written back into the new editor.
 */
package ru.wellalix.ceoboard.ui.tasks.data_fields.controllers;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;

import ru.wellalix.ceoboard.R;
import ru.wellalix.ceoboard.models.entity.tasks.events.TaskDataField;
import ru.wellalix.ceoboard.ui.tasks.data_fields.DataFieldValue;
import ru.wellalix.ceoboard.ui.widget.WellalixEditText;

import timber.log.Timber;

public class NumberDataFieldController extends DataFieldController<Double> implements TextWatcher {

    private WellalixEditText mEditText;

    /**
     * Lives as long as the controller rather than the view, and is empty on the first inflation.
     */
    private Bundle savedInstanceState = new Bundle();

    public NumberDataFieldController(TaskDataField dataField) {
        super(dataField);
    }


    @Override
    public boolean isValid() {
        // Checks only that the text is not empty, even for optional fields, and needs the view to
        // be inflated.
        return !mEditText.getText().isEmpty();
    }

    @Override
    protected void showError(boolean show) {
        if (show) {
            mEditText.displayErrorIfInvalid();
        } else {
            mEditText.setErrorEnabled(false);
        }
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.data_field_number;
    }

    @Override
    public DataFieldValue getValue() {
        Double number;
        DataFieldValue value = null;

        try {
            // Empty or unparsable text, such as "" or ".", throws here, and the method then
            // returns null.
            number = Double.parseDouble(mEditText.getText().toString());
            value = new DataFieldValue<>(mTaskDataField.getId(), number);
        } catch (Exception ignore) {
        }

        return value;
    }

    @Override
    protected void viewCreated(View view) {

        mEditText = view.findViewById(R.id.text);
        mEditText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);

        mEditText.restoreInstanceFromBundle(savedInstanceState);

        // Only required fields get a validator, which is what displayErrorIfInvalid in showError
        // relies on.
        if (mTaskDataField.isRequired()) {
            mEditText.setValidator(input -> !input.toString().isEmpty(), mEditText.getContext().getString(R.string.field_fill));
        }

        mEditText.setHint(getFormattedHint());
        mEditText.setSaveEnabled(false);
        if (mDataFieldValue != null) {
            if (mDataFieldValue.getValue() != null) {
                // The value is applied after a 20 ms delay, so it lands after the bundle restore
                // above.
                mEditText.postDelayed(() -> mEditText.setText(mDataFieldValue.getValue().toString()), 20);
            }
        }

        mEditText.addOnTextChangeListener(this);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

        try {
            // Intermediate text such as "-" or "" fails to parse. It is only logged, so the
            // previously recorded value stays in place.
            double value = Double.parseDouble(s.toString());
            setDataFieldValue(new DataFieldValue<>(mTaskDataField.getId(), value));
        } catch (NumberFormatException e) {
            Timber.e(e, "");
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void viewDestroyed() {
        super.viewDestroyed();
        // Saves the editor state before the view is discarded, so the next viewCreated can restore
        // it.
        mEditText.saveInstanceToBundle(savedInstanceState);
    }
}
