/*
 * Contract for the forward screen; it redeclares close and showSuccess from TaskActionView with
 * unchanged signatures.
 */
package ru.wellalix.ceoboard.ui.tasks.actions.static_actions.forward;

import ru.wellalix.ceoboard.ui.tasks.actions.TaskActionView;

public interface TaskForwardView extends TaskActionView {


    /**
     * Закрытие фрагмента
     */
    @Override
    void close();

    /**
     * Показать сообщение об успехе
     */
    @Override
    void showSuccess(String msg);
}
