/*
 * Edits the title of a created entity inside a themed header, holding the value as a
 * DataFieldValue<String> that is never null after construction. The constructor starts with an
 * empty string and replaces it with the default values when they exist. inflate wraps the inflater
 * in OrderCreationHeaderTheme before the base class inflates. Text changes are copied into the
 * value through setDataFieldValue, and getValue returns that stored value rather than reading the
 * widget.
 */
package ru.wellalix.ceoboard.ui.tasks.data_fields.controllers;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ru.wellalix.ceoboard.R;
import ru.wellalix.ceoboard.models.entity.tasks.events.TaskDataField;
import ru.wellalix.ceoboard.ui.tasks.data_fields.DataFieldValue;
import ru.wellalix.ceoboard.ui.widget.WellalixEditText;

public class TitleDataFieldController extends DataFieldController<String> implements TextWatcher {

    private WellalixEditText mWellalixEditText;
    private Bundle savedInstanceState = new Bundle();

    public TitleDataFieldController(TaskDataField df) {
        super(df);

        // Assigned directly before any default is applied, so getValue and viewCreated never see
        // null even when there is no default.
        mDataFieldValue = new DataFieldValue<>(df.getId(), "");

        if (df.getDefaultValues() != null) {
            setDataFieldValue(new DataFieldValue<>(df.getId(), df.getDefaultValues()));
        }
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.entity_creation_theme;
    }

    @Override
    public void inflate(LayoutInflater inflater, ViewGroup container) {
        ContextThemeWrapper wrapper =
                new ContextThemeWrapper(inflater.getContext(), R.style.OrderCreationHeaderTheme);
        // cloneInContext keeps the original inflater's factories but uses the themed context, so
        // only this field's views get the header styling.
        LayoutInflater themedInflater = inflater.cloneInContext(wrapper);
        super.inflate(themedInflater, container);
    }

    @Override
    public boolean isValid() {
        // Checks the widget text rather than mDataFieldValue, so it needs the view to exist.
        return !mWellalixEditText.getText().isEmpty();
    }

    @Override
    protected void viewCreated(View view) {
        mWellalixEditText = (WellalixEditText) view.findViewById(R.id.theme);
        mWellalixEditText.restoreInstanceFromBundle(savedInstanceState);
        mWellalixEditText.setTextColor(view.getResources().getColor(R.color.white));
        mWellalixEditText.setSingleLine(false);
        mWellalixEditText.setHint(getFormattedHint());
        // Unlike the string and text fields, this field sets the non-empty validator whether or
        // not the field is required.
        mWellalixEditText.setValidator(s -> !s.toString().isEmpty(),
                view.getResources().getString(R.string.field_fill));

        if (mDataFieldValue != null) {
            // Set synchronously before the listener is attached, so this initial text does not
            // trigger onTextChanged.
            mWellalixEditText.setText(mDataFieldValue.getValue());
        }
        mWellalixEditText.addOnTextChangeListener(this);
    }

    @Override
    public DataFieldValue<String> getValue() {
        return mDataFieldValue;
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
            mWellalixEditText.displayErrorIfInvalid();
        } else {
            mWellalixEditText.setErrorEnabled(false);
        }
    }

    @Override
    public void viewDestroyed() {
        super.viewDestroyed();
        // Widget state is saved after super so a rebuilt view restores it on the next viewCreated.
        mWellalixEditText.saveInstanceToBundle(savedInstanceState);
    }
}
