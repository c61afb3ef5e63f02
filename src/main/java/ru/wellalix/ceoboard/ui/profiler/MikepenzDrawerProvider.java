/*
 * Lets an implementer hand out its materialdrawer Drawer instance to callers.
 */
package ru.wellalix.ceoboard.ui.profiler;

import com.mikepenz.materialdrawer.Drawer;

public interface MikepenzDrawerProvider {
    Drawer getMikepenzDrawer();
}
