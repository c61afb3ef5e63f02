/*
 * Shows a task data field as an on/off switch with a formatted title and reports the switch state
 * as the field's value. The field is always valid, and getValue reads the switch directly. That
 * means getValue may only be called after inflate has run viewCreated and bound mSwitch; before
 * that, the switch is still null.
 */
package ru.wellalix.ceoboard.ui.tasks.data_fields.controllers;

import android.support.annotation.LayoutRes;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.TextView;

import ru.wellalix.ceoboard.R;
import ru.wellalix.ceoboard.models.entity.tasks.events.TaskDataField;
import ru.wellalix.ceoboard.ui.tasks.data_fields.DataFieldValue;

public class BooleanDataFieldController extends DataFieldController {

    private SwitchCompat mSwitch;
    private TextView mSwitchTitle;

    public BooleanDataFieldController(TaskDataField taskDataField) {
        super(taskDataField);
    }

    @Override
    public boolean isValid() {
        return true;
    }

    @LayoutRes
    protected int getLayoutRes() {
        return R.layout.data_field_boolean;
    }

    @Override
    public DataFieldValue getValue() {
        // The value carries the field id and the current checked state, read at call time rather
        // than cached.
        return new DataFieldValue<>(mTaskDataField.getId(), mSwitch.isChecked());
    }

    @Override
    protected void viewCreated(View view) {
        mSwitch = view.findViewById(R.id.booleanSwitch);
        mSwitchTitle = view.findViewById(R.id.switchTitle);
        // The title goes through the shared hint formatter, so required fields get the same
        // marking as other controllers.
        mSwitchTitle.setText(getFormattedTitle());
    }
}
