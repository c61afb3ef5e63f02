/*
 * Stand-in for FlowLayoutManager's Alignment (com.xiaofeng.android:flowlayoutmanager; not served here):
 * which side the items of a row are packed against.
 */
package com.xiaofeng.flowlayoutmanager;

public enum Alignment {
    LEFT,
    RIGHT
}
