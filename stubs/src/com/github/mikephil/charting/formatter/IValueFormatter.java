// Stand-in for MPAndroidChart (com.github.mikephil.charting), which is not served at a version with
// the API this app calls (3.0.x). Only the members the app calls, drawing the data simply.
package com.github.mikephil.charting.formatter;

/** Formats the values drawn on the data (slices, points). */
public interface IValueFormatter {
    String getFormattedValue(float value);
}
