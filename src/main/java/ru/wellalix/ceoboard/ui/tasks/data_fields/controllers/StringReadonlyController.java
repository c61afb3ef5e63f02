/*
 * Shows a task data field's default value as fixed text under its title; the field is always
 * valid, and its value is returned unchanged.
 */
package ru.wellalix.ceoboard.ui.tasks.data_fields.controllers;

import android.support.annotation.LayoutRes;
import android.view.View;
import android.widget.TextView;

import ru.wellalix.ceoboard.R;
import ru.wellalix.ceoboard.models.entity.tasks.events.TaskDataField;
import ru.wellalix.ceoboard.ui.tasks.data_fields.DataFieldValue;

public class StringReadonlyController extends DataFieldController {

    public StringReadonlyController(TaskDataField df) {
        super(df);
        // The default values are stored once here, and getValue returns them as they are, because
        // nothing in this controller edits them.
        setDataFieldValue(new DataFieldValue<>(mTaskDataField.getId(), mTaskDataField.getDefaultValues()));
    }

    @Override
    public boolean isValid() {
        return true;
    }

    @Override
    public DataFieldValue getValue() {
        return mDataFieldValue;
    }

    @Override
    protected void viewCreated(View view) {
        TextView title = (TextView) view.findViewById(R.id.label);
        TextView text = (TextView) view.findViewById(R.id.text);
        text.setSaveEnabled(false);
        title.setText(mTaskDataField.getTitle());

        if (mDataFieldValue != null && mDataFieldValue.getValue() != null) {
            // The stored value only decides whether to set the text; the shown text is read from
            // the default values again.
            text.postDelayed(() -> text.setText(mTaskDataField.getDefaultValues()), 20);
        }
    }

    @Override
    @LayoutRes
    protected int getLayoutRes() {
        return R.layout.data_field_string_readonly;
    }
}
