/*
 * Placeholder controller that shows a fixed layout with no input. It is always valid, and its
 * value carries the field id with a null payload.
 */
package ru.wellalix.ceoboard.ui.tasks.data_fields.controllers;

import android.support.annotation.LayoutRes;
import android.view.View;

import ru.wellalix.ceoboard.R;
import ru.wellalix.ceoboard.models.entity.tasks.events.TaskDataField;
import ru.wellalix.ceoboard.ui.tasks.data_fields.DataFieldValue;

public class DummyDataFieldController extends DataFieldController {

    public DummyDataFieldController(TaskDataField taskDataField) {
        super(taskDataField);
    }

    @Override
    public boolean isValid() {

        return true;
    }

    @Override
    protected void viewCreated(View view) {
        // Do nothing
    }

    @LayoutRes
    protected int getLayoutRes() {
        return R.layout.data_field_dummy;
    }

    @Override
    public DataFieldValue getValue() {
        return new DataFieldValue<>(mTaskDataField.getId(), null);
    }


}
