/*
 * Offers a static reorderIndices method taking a FragmentManager; its body is empty, so calling it
 * changes nothing.
 */
package ru.wellalix.ceoboard.ui.util;

import android.support.v4.app.FragmentManager;

public class FragmentTransactionBugFixHack {
    public static void reorderIndices(FragmentManager fragmentManager) {
    }
}
