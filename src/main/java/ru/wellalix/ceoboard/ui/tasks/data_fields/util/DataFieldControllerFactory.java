/*
 * Maps each task data field to the UI controller that will show and edit it. The controller is
 * chosen by the field's type and, for a few types, also by its id or reference type. The instance
 * method makes this choice with a switch and hands off to small private builders. The static list
 * method runs that choice over a whole form and returns the controllers in input order. Types
 * without a case get a dummy controller, so null is never returned.
 */
package ru.wellalix.ceoboard.ui.tasks.data_fields.util;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import ru.wellalix.ceoboard.models.entity.enums.DataFieldType;
import ru.wellalix.ceoboard.models.entity.tasks.events.TaskDataField;
import ru.wellalix.ceoboard.ui.tasks.data_fields.controllers.BooleanDataFieldController;
import ru.wellalix.ceoboard.ui.tasks.data_fields.controllers.DataFieldController;
import ru.wellalix.ceoboard.ui.tasks.data_fields.controllers.DateTimeFieldController;
import ru.wellalix.ceoboard.ui.tasks.data_fields.controllers.DeadlineController;
import ru.wellalix.ceoboard.ui.tasks.data_fields.controllers.DummyDataFieldController;
import ru.wellalix.ceoboard.ui.tasks.data_fields.controllers.NumberDataFieldController;
import ru.wellalix.ceoboard.ui.tasks.data_fields.controllers.PeopleSelectDataFieldController;
import ru.wellalix.ceoboard.ui.tasks.data_fields.controllers.StringDataFieldController;
import ru.wellalix.ceoboard.ui.tasks.data_fields.controllers.StringReadonlyController;
import ru.wellalix.ceoboard.ui.tasks.data_fields.controllers.TextDataFieldController;
import ru.wellalix.ceoboard.ui.tasks.data_fields.controllers.TitleDataFieldController;
import ru.wellalix.ceoboard.ui.tasks.data_fields.controllers.importance.ImportanceDataFieldController;
import ru.wellalix.ceoboard.ui.tasks.data_fields.controllers.multi_select.MultiSelectDataFieldController;
import ru.wellalix.ceoboard.ui.tasks.data_fields.controllers.select.SingleSelectDataFieldController;

public class DataFieldControllerFactory {

    /**
     * Each call builds a new controller, so no controller is cached or shared between fields.
     */
    public DataFieldController create(TaskDataField taskDataField) {
        DataFieldController dataFieldController;
        switch (taskDataField.getType()) {
            case NUMBER:
                dataFieldController = new NumberDataFieldController(taskDataField);
                break;
            case STRING_READONLY:
                dataFieldController = creatStringReadonlyController(taskDataField);
                break;
            case TEXT:
                dataFieldController = createTextController(taskDataField);
                break;
            case MULTI_SELECT:
            // Both select kinds go to one builder, which chooses between people, multi and single
            // selection.
            case SELECT:
                dataFieldController = createSelectController(taskDataField);
                break;
            case BOOLEAN:
                dataFieldController = createBooleanController(taskDataField);
                break;
            case DATETIME:
                // A DATETIME field whose id is exactly "deadline" gets the deadline controller,
                // which DataFieldUtils validates separately. Any other id, such as "due", gets the
                // plain date-time controller.
                dataFieldController = taskDataField.getId().equals("deadline") ?
                        createDeadlineController(taskDataField) :
                        createDateTimeController(taskDataField);
                break;
            case STRING:
                // A STRING field whose id is exactly "title" gets the title controller, which
                // DataFieldUtils validates with its own message. Any other STRING field gets the
                // ordinary string controller.
                dataFieldController = taskDataField.getId().equals("title") ?
                        createTitleController(taskDataField) :
                        createStringController(taskDataField);
                break;
            case IMPORTANCE:
                dataFieldController = createImportanceController(taskDataField);
                break;
            default:
                // Types with no case here, such as a newly added enum constant, get a dummy
                // controller instead of null.
                dataFieldController = new DummyDataFieldController(taskDataField);
                break;
        }
        return dataFieldController;
    }

    private DataFieldController creatStringReadonlyController(TaskDataField taskDataField) {
        return new StringReadonlyController(taskDataField);
    }

    private DataFieldController createDeadlineController(TaskDataField taskDataField) {
        return new DeadlineController(taskDataField);
    }

    private DataFieldController createTitleController(TaskDataField taskDataField) {
        return new TitleDataFieldController(taskDataField);
    }

    private DataFieldController createTextController(TaskDataField taskDataField) {
        return new TextDataFieldController(taskDataField);
    }

    private DataFieldController createImportanceController(TaskDataField taskDataField) {
        return new ImportanceDataFieldController(taskDataField);
    }

    private DataFieldController createDateTimeController(TaskDataField taskDataField) {
        return new DateTimeFieldController(taskDataField);
    }

    private DataFieldController createBooleanController(TaskDataField taskDataField) {
        return new BooleanDataFieldController(taskDataField);
    }

    private DataFieldController createStringController(TaskDataField taskDataField) {
        return new StringDataFieldController(taskDataField);
    }

    @SuppressWarnings("RedundantIfStatement")
    private DataFieldController createSelectController(TaskDataField taskDataField) {
        // The employees reference is checked first, so a SELECT or MULTI_SELECT field that refers
        // to employees gets the people picker either way. TextUtils.equals returns false when the
        // reference type is null.
        if (TextUtils.equals("employees", taskDataField.getReferenceType())) {
            return new PeopleSelectDataFieldController(taskDataField);
        }
        if (taskDataField.getType() == DataFieldType.MULTI_SELECT) {
            return new MultiSelectDataFieldController(taskDataField);
        }
        if (taskDataField.getType() == DataFieldType.SELECT) {
            return new SingleSelectDataFieldController(taskDataField);
        }
        return new DummyDataFieldController(taskDataField);
    }

    /**
     * Converts a list in order, one controller per field, and an empty list gives an empty list.
     * One factory serves every field because it holds no state.
     */
    public static List<DataFieldController> create(List<TaskDataField> taskDataFields) {
        List<DataFieldController> localDataFieldControllers = new ArrayList<>();
        DataFieldControllerFactory factory = new DataFieldControllerFactory();
        for (TaskDataField taskDataField : taskDataFields) {
            DataFieldController dataFieldController = factory.create(taskDataField);
            // Every controller leaves this method with its value listener set to null.
            dataFieldController.setDataFieldValueListener(null);
            localDataFieldControllers.add(dataFieldController);
        }
        return localDataFieldControllers;
    }
}
