/*
 * Exposes a toolbar spinner's enabled state, fullscreen mode and filter adapter.
 */
package ru.wellalix.ceoboard.ui;

import ru.wellalix.ceoboard.ui.widget.filter.FilterAdapter;

public interface ToolbarSpinnerSupporter<T> {
    void setSpinnerEnabled(boolean enabled);
    boolean isSpinnerEnabled();
    boolean isSpinnerFullscreen();
    FilterAdapter getAdapter();
}
