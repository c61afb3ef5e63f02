/*
 * Callback contract that receives the tag of a detached fragment.
 */
package ru.wellalix.ceoboard.ui.abstracts;

public interface FragmentDetachListener {
    void fragmentDetached(String fragmentTag);
}
