/*
 * Row data for the selection list: an id, a title, an optional subtitle and icon, and the source
 * object as userData. Identity rests on the id alone.
 */
package ru.wellalix.ceoboard.ui.widget.dialogs.entity_select.util;

import android.support.annotation.DrawableRes;
import android.text.TextUtils;

public class EntityViewModel<T> {
    private String id;
    private String title;
    private String subtitle;
    private T userData;
    /**
     * Stays -1 unless setIconRes is called; notification group models from EntityViewModelFactory
     * keep this value.
     */
    @DrawableRes
    private int iconRes = -1;

    public EntityViewModel(String id, String title){
        this.id = id;
        this.title = title;
    }

    public void setUserData(T userData) {
        this.userData = userData;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public T getUserData(){
        return userData;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public int getIconRes() {
        return iconRes;
    }

    public void setIconRes(int iconRes) {
        this.iconRes = iconRes;
    }

    /**
     * Models are equal when their ids match, compared null-safely, whatever their title or
     * userData; hashCode also uses only the id, so the two agree.
     */
    @Override
    public boolean equals(Object obj) {
        boolean equals;
        if(obj instanceof EntityViewModel){
            EntityViewModel model = (EntityViewModel) obj;
            equals = TextUtils.equals(model.getId(), getId());
        } else {
            equals = super.equals(obj);
        }
        return  equals;
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }
}
