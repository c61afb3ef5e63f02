/*
 * Validates data field controllers and returns a localized error message for the first problem
 * found, or null when every field passes.
 */
package ru.wellalix.ceoboard.ui.tasks.data_fields.util;

import android.text.TextUtils;

import java.util.Collection;
import java.util.List;

import ru.wellalix.ceoboard.MyApp;
import ru.wellalix.ceoboard.R;
import ru.wellalix.ceoboard.models.entity.tasks.events.TaskDataField;
import ru.wellalix.ceoboard.ui.tasks.data_fields.DataFieldValue;
import ru.wellalix.ceoboard.ui.tasks.data_fields.controllers.DataFieldController;
import ru.wellalix.ceoboard.ui.tasks.data_fields.controllers.DeadlineController;
import ru.wellalix.ceoboard.ui.tasks.data_fields.controllers.TitleDataFieldController;

public class DataFieldUtils {

    public static String getErrorMessageIfFieldsInvalid(List<DataFieldController> dataFieldControllers) {
        // Fields are checked in list order and the first message wins, while an empty list returns
        // null.
        for (DataFieldController dataFieldController : dataFieldControllers) {
            String errorMessageIfFieldInvalid = getErrorMessageIfFieldInvalid(dataFieldController);
            if (errorMessageIfFieldInvalid != null)
                return errorMessageIfFieldInvalid;
        }
        return null;
    }

    public static String getErrorMessageIfFieldInvalid(DataFieldController dataFieldController) {
        String errorMessage = null;
        // Title and deadline controllers use their own isValid check and message. If they pass,
        // they fall through to the generic required-field check below.
        if (dataFieldController instanceof TitleDataFieldController &&
                !((TitleDataFieldController) dataFieldController).isValid())
            errorMessage = MyApp.getApp().getString(R.string.date_title_empty);
        else if (dataFieldController instanceof DeadlineController &&
                !((DeadlineController) dataFieldController).isValid())
            errorMessage = MyApp.getApp().getString(R.string.date_deadline_empty);
        else {
            TaskDataField taskDataField = dataFieldController.getTaskDataField();
            DataFieldValue value = dataFieldController.getValue();
            boolean empty = value == null || value.getValue() == null ||
                    TextUtils.isEmpty(value.getValue().toString());
            // An empty collection's toString is "[]", which is not empty text, so collections are
            // judged by their size instead.
            if (!empty && value.getValue() instanceof  Collection)
                empty = ((Collection) value.getValue()).isEmpty();
            // An empty optional field passes, while an empty required field gets a message
            // formatted with its title.
            if (empty && taskDataField.isRequired())
                errorMessage = MyApp.getApp().getString(R.string.date_default_empty, taskDataField.getTitle());
        }
        return errorMessage;
    }
}
