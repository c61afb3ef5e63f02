/*
 * Screen contract for the order update form, adding title and widget-blocking calls to the task
 * action view.
 */
package ru.wellalix.ceoboard.ui.orders.info.update;

import ru.wellalix.ceoboard.ui.tasks.actions.TaskActionView;

public interface OrderUpdateView extends TaskActionView {

    @Override
    void close();
    void setTitle(String title);
    void blockWidgets(boolean isBlock);
    @Override
    void setLoading(boolean isLoading);
}
