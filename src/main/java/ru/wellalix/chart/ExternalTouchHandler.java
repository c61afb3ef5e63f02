/*
 * Callback for move notifications, with a flag telling whether the move is nested.
 */
package ru.wellalix.chart;

public interface ExternalTouchHandler {

    void onMove(boolean nested);
}
