/*
 * Filters a shared item list down to the items the subclass predicates accept. It caches that
 * subset, its size and whether any kept item is new, so the getters are meaningful only after
 * setItems has run.
 */
package ru.wellalix.ceoboard.models.utils.groupable_list;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractGroup<T> implements Group<T> {
    private String mName;
    protected List<T> mItems;
    protected int mCount;
    protected boolean mNew;

    public AbstractGroup(String name) {
        mName = name;
    }

    @Override
    public void setItems(List<T> items) {
        // Reset first so an earlier call's flag never carries over. For example, with items [a, b]
        // where only b belongs and is new, the result is mItems [b], mCount 1 and mNew true.
        mNew = false;
        List<T> result = new ArrayList<T>();
        for(T item : items) {
            if (isItemBelongsToMe(item)) {
                result.add(item);
                mNew = mNew || isItemNew(item);
            }
        }
        mItems = result;
        mCount = result.size();
    }

    @Override
    public List<T> getItems() {
        return mItems;
    }

    @Override
    public String getName(){
        return mName;
    }

    @Override
    public int getCount(){
        return mCount;
    }

    @Override
    public boolean isNew(){
        return mNew;
    }
}
