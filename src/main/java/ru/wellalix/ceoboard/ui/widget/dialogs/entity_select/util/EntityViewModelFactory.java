/*
 * Turns lists of dictionary elements, divisions, groups or notification groups into
 * EntityViewModel lists for the selection list. Each public method passes a per-type lambda to
 * createModels, which applies it to every element in order and returns a new list. Every model
 * keeps its source object as userData. Only divisions get a subtitle.
 */
package ru.wellalix.ceoboard.ui.widget.dialogs.entity_select.util;

import java.util.ArrayList;
import java.util.List;

import ru.wellalix.ceoboard.R;
import ru.wellalix.ceoboard.models.entity.DictionaryElement;
import ru.wellalix.ceoboard.models.entity.Division;
import ru.wellalix.ceoboard.models.entity.Group;
import ru.wellalix.ceoboard.models.entity.NotificationGroup;

public class EntityViewModelFactory {

    private interface ViewModelCreator<T>{
        EntityViewModel<T> createViewModel(T model);
    }

    public List<EntityViewModel> createFromDictElem(List<DictionaryElement> dictionaryElements) {
        return createModels(dictionaryElements, element -> {
            EntityViewModel<DictionaryElement> model = new EntityViewModel<>(element.getId(), element.getTitle());
            model.setUserData(element);
            model.setIconRes(R.drawable.grey_oval);
            return model;
        });
    }

    public List<EntityViewModel> createFromDivisions(List<Division> divisions){
        return createModels(divisions, division -> {
            EntityViewModel<Division> model = new EntityViewModel<>(division.getId(), division.getTitle());
            model.setUserData(division);
            // Descriptions become subtitles, and the binder hides the subtitle when it is empty or
            // null.
            model.setSubtitle(division.getDescription());
            model.setIconRes(R.drawable.people_division);
            return model;
        });
    }

    public List<EntityViewModel> createFromGroups(List<Group> groups){
        return createModels(groups, group -> {
            EntityViewModel<Group> model = new EntityViewModel<>(group.getId(), group.getTitle());
            model.setUserData(group);
            model.setIconRes(R.drawable.people_group);
            return model;
        });
    }

    public List<EntityViewModel> createFromNotificationGroups(List<NotificationGroup> groups){
        return createModels(groups, group -> {
            EntityViewModel<NotificationGroup> model = new EntityViewModel<>(group.getId(), group.getTitle());
            model.setUserData(group);
            // No icon is set, so iconRes stays -1.
            return model;
        });
    }

    /**
     * The output has one model per input element, in the same order; an empty input gives an empty
     * list.
     */
    private <T> List<EntityViewModel> createModels(List<T> dictionaryElements, ViewModelCreator<T> converter) {
        List<EntityViewModel> result = new ArrayList<>();
        for (T element : dictionaryElements) {
            EntityViewModel<T> model = converter.createViewModel(element);
            result.add(model);
        }
        return result;
    }
}
