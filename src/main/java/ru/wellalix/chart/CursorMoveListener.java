/*
 * Callbacks for cursor movement start, position changes, onPipkaClick and stop.
 */
package ru.wellalix.chart;

public interface CursorMoveListener {
    void onCursorMoveStart();
    void onCursorPointChanged(int position);
    void onPipkaClick();
    void onCursorMoveStop();
}
