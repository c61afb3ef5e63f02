// Stand-in for MPAndroidChart (com.github.mikephil.charting), which is not served at a version with
// the API this app calls (3.0.x). Only the members the app calls, drawing the data simply.
package com.github.mikephil.charting.components;

/** While enabled, the chart draws each data set's colour and label below the data. */
public class Legend extends ComponentBase {
}
