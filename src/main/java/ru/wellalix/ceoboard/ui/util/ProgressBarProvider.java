/*
 * Lets a component hand out the ProgressBar that it owns to callers.
 */
package ru.wellalix.ceoboard.ui.util;

import android.widget.ProgressBar;

public interface ProgressBarProvider {
    ProgressBar getProgressBar();
}
