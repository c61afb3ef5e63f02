/*
 * Appends an asterisk to required fields' hints, so "Name" becomes "Name*".
 */
package ru.wellalix.ceoboard.ui.tasks.data_fields.util.hint_formatters;

import ru.wellalix.ceoboard.models.entity.tasks.events.TaskDataField;

public class StarHintFormatter implements HintFormatter {
    @Override
    public String getFormattedHint(String hint, TaskDataField dataField) {

        return dataField.isRequired() ? hint + "*" : hint;

    }
}
