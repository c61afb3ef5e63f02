/*
 * Callback reporting a pressed bar entry by set, value and entry index, or a pressed line point.
 */
package ru.wellalix.chart;

public interface OnPointPressedListener {

    void onBarEntryPressed(int dataSetIndex, int valueIndex, int entryIndex);

    void onLinePointPressed(LineDataSet lineDataSet, LineValue lineValue, int valueIndex);
}
