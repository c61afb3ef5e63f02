package ru.wellalix.ceoboard.ui.widget.filter;

import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;

/**
 * One row of a filter list: a name (text or string resource), an optional icon, a count, a "new"
 * mark and the object the row stands for.
 */
public class FilterItem {

    private String name;
    @StringRes
    private int nameResId;
    @DrawableRes
    private int iconRes;
    private int count;
    private boolean isNew;
    private Object userData;

    public FilterItem(String name) {
        this.name = name;
    }

    public FilterItem(@StringRes int nameResId) {
        this.nameResId = nameResId;
    }

    public String getName() {
        return name;
    }

    @StringRes
    public int getNameResId() {
        return nameResId;
    }

    @DrawableRes
    public int getIconRes() {
        return iconRes;
    }

    public void setIconRes(@DrawableRes int iconRes) {
        this.iconRes = iconRes;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public boolean isNew() {
        return isNew;
    }

    public void setIsNew(boolean isNew) {
        this.isNew = isNew;
    }

    public Object getUserData() {
        return userData;
    }

    public void setUserData(Object userData) {
        this.userData = userData;
    }
}
