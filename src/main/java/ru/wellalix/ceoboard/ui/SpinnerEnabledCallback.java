/*
 * Lets a receiver be told to turn a spinner on or off.
 */
package ru.wellalix.ceoboard.ui;

public interface SpinnerEnabledCallback {
    void setSpinnerEnabled(boolean enabled);
}
