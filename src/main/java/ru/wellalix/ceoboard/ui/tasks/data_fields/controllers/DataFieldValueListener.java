/*
 * Callback fired by setDataFieldValue each time a controller records a new value; it receives the
 * field's metadata and the value.
 */
package ru.wellalix.ceoboard.ui.tasks.data_fields.controllers;

import ru.wellalix.ceoboard.models.entity.tasks.events.TaskDataField;
import ru.wellalix.ceoboard.ui.tasks.data_fields.DataFieldValue;

public interface DataFieldValueListener<T> {
    void onDataFieldValueSetted(TaskDataField dataField, DataFieldValue<T> value);
}
