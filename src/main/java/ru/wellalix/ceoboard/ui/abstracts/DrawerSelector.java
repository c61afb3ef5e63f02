package ru.wellalix.ceoboard.ui.abstracts;

/**
 * Selects an item of the navigation drawer
 */

public interface DrawerSelector {

    /**
     * position picks the drawer item. The flag says whether its background is changed too.
     */
    void setSelection(int position, boolean changeDrawerItemBackground);
}
