/*
 * Callbacks for the opening and closing of a spinner dropdown and for item selection.
 */
package ru.wellalix.ceoboard.ui.widget.spinner;

public interface OnSpinnerEventsListener {
    void onSpinnerOpened();
    void onSpinnerClosed();
    void onItemSelected(int position, long id);
    void onNothingSelected();
}
