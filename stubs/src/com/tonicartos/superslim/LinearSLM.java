/*
 * Stand-in for SuperSLIM's LinearSLM (com.tonicartos:superslim; not served here): the id of the linear
 * section layout, set on an item with LayoutParams.setSlm(LinearSLM.ID). See LayoutManager.
 */
package com.tonicartos.superslim;

public final class LinearSLM {

    public static final int ID = LayoutManager.SECTION_MANAGER_LINEAR;

    private LinearSLM() {
    }
}
