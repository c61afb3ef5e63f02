/*
 * Adds a fixed color resource id to a named group. Both predicates reject every item, so setItems
 * here keeps none and leaves isNew false unless a subclass overrides them.
 */
package ru.wellalix.ceoboard.models.utils.groupable_list;

import android.support.annotation.ColorRes;

public class ColorableAbstractGroup<T> extends AbstractGroup<T> {
    @ColorRes
    private final int mColor;

    public ColorableAbstractGroup(String name, @ColorRes int color) {
        super(name);
        this.mColor = color;
    }

    @Override
    public boolean isItemBelongsToMe(T item) {
        return false;
    }

    @Override
    public boolean isItemNew(T item) {
        return false;
    }

    @ColorRes
    public int getColor() {
        return mColor;
    }
}
