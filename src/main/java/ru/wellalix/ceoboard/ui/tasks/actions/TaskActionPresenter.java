package ru.wellalix.ceoboard.ui.tasks.actions;

import java.util.ArrayList;
import java.util.List;

import ru.wellalix.ceoboard.models.entity.tasks.events.TaskDataField;
import ru.wellalix.ceoboard.ui.abstracts.BasePresenter;
import ru.wellalix.ceoboard.ui.tasks.data_fields.controllers.DataFieldController;
import ru.wellalix.ceoboard.ui.tasks.data_fields.util.DataFieldControllerFactory;

/**
 * Этот класс является родителем для презентеров, которые управляют полями данных
 * при действиях над задачей
 */
public abstract class TaskActionPresenter<T extends TaskActionView> extends BasePresenter<T> {

    /**
     * The state is kept here so a view attached later can be brought up to date in setView.
     */
    private boolean isLoading;

    /**
     * Устанавливает флаг активности на значение параметра loading
     * и оповещает об этом привязанный экран.
     * @param loading - новое значение флага активности
     */
    protected void setLoading(boolean loading) {
        isLoading = loading;
        // With no view attached, only the flag changes and setView applies it later.
        if (mView != null) {
            mView.setLoading(loading);
        }
    }

    protected boolean isLoading() {
        return isLoading;
    }

    @Override
    public void setView(final T view) {
        super.setView(view);
        if (view != null) {
            // A recreated view immediately shows whatever loading state the presenter was already
            // in.
            view.setLoading(isLoading);
        }
    }

    /**
     * Создает контроллеры для полей данных
     */
    protected List<DataFieldController> createControllers(final List<TaskDataField> taskDataFields) {
        final List<DataFieldController> localDataFieldControllers = new ArrayList<>();
        final DataFieldControllerFactory dataFieldControllerFactory = new DataFieldControllerFactory();
        for (TaskDataField taskDataField : taskDataFields) {
            final DataFieldController controller = dataFieldControllerFactory.create(taskDataField);
            // Controllers built here have no value listener, so value changes are not reported
            // anywhere.
            controller.setDataFieldValueListener(null);
            localDataFieldControllers.add(controller);
        }
        return localDataFieldControllers;
    }
}
