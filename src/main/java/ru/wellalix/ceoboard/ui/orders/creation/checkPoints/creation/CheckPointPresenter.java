/*
 * Contract a checkpoint screen's presenter fulfils: view attachment, picker results, picker
 * requests and confirmation.
 */
package ru.wellalix.ceoboard.ui.orders.creation.checkPoints.creation;

public interface CheckPointPresenter {

    void setView(CheckPointView view);

    void datePicked(int y, int m, int d);

    void timePicked(int h, int m);

    void confirm(String theme, String description);

    void openDatePickerClicked();

    void openTimePickerClicked();
}
