/*
 * Lists the five layout kinds passed to FragmentNavigator when opening fragments.
 */
package ru.wellalix.ceoboard.ui.abstracts.navigation;

public enum FragmentType {
    FULLSCREEN,
    LIST,
    INFO,
    CENTER,
    FULLSCREEN_WITH_TOOLBAR;
}
