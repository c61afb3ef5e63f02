package ru.wellalix.ceoboard.ui.tasks.actions;

import java.util.List;

import ru.wellalix.ceoboard.ui.abstracts.BasePresenter;
import ru.wellalix.ceoboard.ui.tasks.data_fields.controllers.DataFieldController;

/**
 * Данный интерфейс является родительским для всех View,
 * которые представляют собой форму
 */
public interface TaskActionView extends BasePresenter.BaseView {

    /**
     * Закрывает текущую активити
     */
    void close();

    /**
     * Отображает список полей, содержащих метаинформацию и возможность ввода и отображения
     * данных в задачах и событиях
     * @param dataFieldControllers - список контроллеров, которые имеют полезную нагрузку
     */
    void showFields(List<DataFieldController> dataFieldControllers);

    /**
     * Отображает окно, загружено данное или нет
     * @param isLoading - статус
     */
    void setLoading(boolean isLoading);

    /**
     * Redeclared here so every form view shows a success message.
     */
    @Override
    void showSuccess(String message);
}
