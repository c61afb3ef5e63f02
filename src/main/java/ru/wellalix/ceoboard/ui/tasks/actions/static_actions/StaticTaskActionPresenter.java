/*
 * Base for task actions built from a fixed set of data fields, each edited through a
 * DataFieldController. Subclasses fill mDataFieldControllers in initControllers, using the
 * create…Datafield methods for the standard comment, date, deadline-reason and assignee fields.
 * Before submitting, validateDataFields checks the required fields, and the typed getters read
 * entered values by field id, throwing when a field has no value. freeResources disposes
 * mSubscription and destroys every controller, while onViewDestroyed only tells the controllers
 * their view is gone.
 */
package ru.wellalix.ceoboard.ui.tasks.actions.static_actions;

import android.support.annotation.NonNull;

import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import ru.wellalix.ceoboard.MyApp;
import ru.wellalix.ceoboard.R;
import ru.wellalix.ceoboard.models.entity.enums.DataFieldType;
import ru.wellalix.ceoboard.models.entity.tasks.events.TaskDataField;
import ru.wellalix.ceoboard.ui.tasks.actions.TaskActionPresenter;
import ru.wellalix.ceoboard.ui.tasks.actions.TaskActionView;
import ru.wellalix.ceoboard.ui.tasks.data_fields.DataFieldValue;
import ru.wellalix.ceoboard.ui.tasks.data_fields.controllers.DataFieldController;

public abstract class StaticTaskActionPresenter<T extends TaskActionView> extends TaskActionPresenter<T> {

    /**
     * Subscriptions of subclasses, disposed in freeResources.
     */
    protected CompositeDisposable mSubscription = new CompositeDisposable();

    protected List<TaskDataField> mTaskDataFields = new ArrayList<>();
    /**
     * Must be filled by initControllers; validation and the value getters read only this list.
     */
    protected List<DataFieldController> mDataFieldControllers = new ArrayList<>();

    public StaticTaskActionPresenter() {
        // Runs from the base constructor, before the subclass's own field initializers, so
        // initControllers cannot rely on fields set there.
        initControllers();
    }

    protected abstract void initControllers();

    protected boolean validateDataFields() {
        boolean result = true;
        // запускаем валидацию
        for (DataFieldController controller : mDataFieldControllers) {
            if (controller.isRequired()) {
                // The non-short-circuit &= checks every required controller, so each one shows its
                // error even after an earlier failure; an empty list validates as true.
                result &= controller.isValid();
                controller.displayError(controller.isInvalid());
            }
        }
        return result;
    }

    // Получает заполненное значение поля
    @SuppressWarnings("unchecked")
    private <S> S getDataField(String datafieldId) {
        S value = null;
        for (DataFieldController controller : mDataFieldControllers) {
            // получение значения по id
            TaskDataField taskDataField = controller.getTaskDataField();
            DataFieldValue dataFieldValue = controller.getValue();
            if (dataFieldValue != null && dataFieldValue.getValue() != null
                    && taskDataField.getId().equals(datafieldId)) {
                // The cast is unchecked; a stored value of another type fails with
                // ClassCastException only where the caller uses the result, for example when
                // getDatetime unboxes it to long.
                value = (S) dataFieldValue.getValue();
                break;
            }
        }
        if (value != null) {
            return value;
        } else {
            throw new RuntimeException("Поля с ID=" + datafieldId + " не существует");
        }
    }

    // Возвращает причину изменения сроков
    protected String getDeadlineChangeReason() {
        // Reads the field set up by createDeadlineChangeReasonDatafield.
        return getDataField("result");
    }

    protected long getDatetime() {
        // Reads the field made by createDateTimeDatafield; its stored value must be a Long for the
        // unboxing to succeed.
        return getDataField("date");
    }

    protected String getDescription() {
        return getDataField("description");
    }

    protected String getSelectedAssignee() {
        return getDataField("assigner");
    }

    protected String getComment() {
        // Reads the same "description" field as getDescription.
        return getDataField("description");
    }

    // Поле - текст
    @NonNull
    protected TaskDataField createCommentDatafield() {
        TaskDataField commentTaskDataField = new TaskDataField();
        commentTaskDataField.setId("description");
        commentTaskDataField.setTitle(MyApp.getApp().getString(R.string.tasks_field_comment));
        commentTaskDataField.setPlaceholder(MyApp.getApp().getString(R.string.tasks_field_comment));
        commentTaskDataField.setType(DataFieldType.TEXT);
        return commentTaskDataField;
    }
    // Поле - дата и время
    @NonNull
    protected TaskDataField createDateTimeDatafield() {
        TaskDataField dateTaskDataField = new TaskDataField();
        dateTaskDataField.setRequired(true);
        dateTaskDataField.setId("date");
        dateTaskDataField.setTitle(MyApp.getApp().getString(R.string.tasks_field_data));
        dateTaskDataField.setPlaceholder(MyApp.getApp().getString(R.string.tasks_field_data));
        dateTaskDataField.setType(DataFieldType.DATETIME);
        // The default is the current time in whole seconds as a string; for example 1234567 ms
        // becomes "1234".
        dateTaskDataField.setDefaultValues(String.valueOf(new Date().getTime() / 1000L));
        return dateTaskDataField;
    }
    // Поле - Причина изменения срока
    @NonNull
    protected TaskDataField createDeadlineChangeReasonDatafield() {
        TaskDataField reasonTaskDataField = new TaskDataField();
        reasonTaskDataField.setId("result");
        reasonTaskDataField.setTitle(MyApp.getApp().getString(R.string.tasks_field_deadline_change_reason));
        reasonTaskDataField.setRequired(true);
        reasonTaskDataField.setPlaceholder(MyApp.getApp().getString(R.string.tasks_field_deadline_change_reason));
        reasonTaskDataField.setType(DataFieldType.SELECT);
        // The selectable options come from the reference list named by this type.
        reasonTaskDataField.setReferenceType("deadline_change_request_reasons");
        return reasonTaskDataField;
    }

    // Поле - исполнитель
    @NonNull
    protected TaskDataField createAssigneeDatafield() {
        TaskDataField peopleTaskDataField = new TaskDataField();
        peopleTaskDataField.setId("assigner");
        peopleTaskDataField.setTitle(MyApp.getApp().getString(R.string.tasks_field_assignee));
        peopleTaskDataField.setPlaceholder(MyApp.getApp().getString(R.string.tasks_field_assignee));
        peopleTaskDataField.setRequired(true);
        peopleTaskDataField.setType(DataFieldType.SELECT);
        // Assignee options come from the employees reference list, and the id "assigner" is what
        // getSelectedAssignee reads.
        peopleTaskDataField.setReferenceType("employees");
        return peopleTaskDataField;
    }

    @Override
    public void freeResources() {
        super.freeResources();
        if (mSubscription != null) {
            mSubscription.dispose();
        }
        for (DataFieldController controller : mDataFieldControllers) {
            // Controllers are destroyed after the subscriptions are disposed, so no pending
            // subscription of this presenter can still reach them.
            controller.onDestroy();
        }
    }

    public void onViewDestroyed() {
        for (DataFieldController controller : mDataFieldControllers) {
            // Unlike freeResources, subscriptions and controllers stay alive for a view attached
            // later.
            controller.viewDestroyed();
        }
    }

}
