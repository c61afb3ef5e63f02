package ru.wellalix.ceoboard.ui.tasks.actions.complete;

import java.util.List;

import ru.wellalix.ceoboard.ui.tasks.actions.TaskActionView;
import ru.wellalix.ceoboard.ui.tasks.data_fields.controllers.Inflateable;

/**
 * A form for completing a task event. It also shows the event title, which the fragment places in
 * the toolbar or in the header.
 */
public interface TaskEventView extends TaskActionView {

    /**
     * Отображает список полей, содержащих метаинформацию и возможность ввода и отображения
     * данных в задачах и событиях
     * NOTE: запустить из ui-потока
     * @param dataFields - список полей, которые имеют полезную нагрузку
     */
    void displayFields(List<? extends Inflateable> dataFields);

    void showTitle(final String title);

    /**
     * Закрывает текущую активити
     */
    @Override
    void close();

    /**
     * Отображает окно, загружено данное или нет
     * @param isLoading - статус
     */
    @Override
    void setLoading(boolean isLoading);
}
