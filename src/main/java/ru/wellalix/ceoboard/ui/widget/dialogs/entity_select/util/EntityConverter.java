/*
 * Looks up the Division or Group whose id matches a SelectedEntityInfo, searching lists handed
 * over through the setters. Each convert method throws RuntimeException if its list was never set.
 */
package ru.wellalix.ceoboard.ui.widget.dialogs.entity_select.util;

import android.text.TextUtils;

import java.util.List;

import ru.wellalix.ceoboard.models.entity.Division;
import ru.wellalix.ceoboard.models.entity.Group;
import ru.wellalix.ceoboard.models.entity.Identifiable;
import ru.wellalix.ceoboard.models.events.entity_selected.SelectedEntityInfo;

public class EntityConverter {

    private List<Division> divisions;
    private List<Group> groups;

    public Division convertToDivision(SelectedEntityInfo entityInfo){
        if(divisions == null){
            throw new RuntimeException("Не назначены данные");
        }
        return findById(entityInfo.getId(), divisions);
    }

    public void setDivisions(List<Division> divisions) {
        this.divisions = divisions;
    }

    public Group convertToGroup(SelectedEntityInfo info) {
        if(groups == null){
            throw new  RuntimeException("Не назначены данные");
        }
        return findById(info.getId(), groups);
    }

    public void setGroups(List<Group> groups) {
        this.groups = groups;
    }

    /**
     * Returns the first entity whose id matches, compared null-safely with TextUtils.equals, or
     * null when none matches.
     */
    private <T extends Identifiable> T findById(String id, List<T> entities) {
        for(T entity : entities){
            if(TextUtils.equals(entity.getId(), id)){
                return entity;
            }
        }
        return null;
    }
}
