/*
 * Operations a presenter uses to drive the checkpoint form. These are filling the date, time and
 * text fields, setting the title, opening the pickers seeded from a DateHolder, and closing the
 * screen.
 */
package ru.wellalix.ceoboard.ui.orders.creation.checkPoints.creation;

import ru.wellalix.ceoboard.ui.abstracts.BasePresenter;
import ru.wellalix.ceoboard.ui.tasks.utils.DateHolder;

public interface CheckPointView extends BasePresenter.BaseView {

    void setDate(int day, int month, int year);

    void setTime(int hour, int minute);

    void setTheme(String theme);

    void setDescription(String description);

    void setViewTitle(String title);

    void close();

    void openDatePicker(DateHolder selectedDate);

    void openTimePicker(DateHolder selectedDate);
}
