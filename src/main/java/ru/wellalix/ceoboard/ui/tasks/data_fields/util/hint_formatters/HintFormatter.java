package ru.wellalix.ceoboard.ui.tasks.data_fields.util.hint_formatters;

import ru.wellalix.ceoboard.models.entity.tasks.events.TaskDataField;

/**
 * The field is passed so the hint can reflect its properties.
 */
public interface HintFormatter {

    /**
     * Возвращает отформатированную подсказку к полю ввода
     * */
    String getFormattedHint(String hint, TaskDataField dataField);
}
