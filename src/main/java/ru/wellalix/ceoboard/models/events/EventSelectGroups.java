/*
 * Carries the selected groups to listeners.
 */
package ru.wellalix.ceoboard.models.events;

import java.util.ArrayList;
import java.util.List;

import ru.wellalix.ceoboard.models.entity.Group;

/**
 * Событие - выбраны группы.
 */

public class EventSelectGroups {

    private List<Group> list = new ArrayList<>();

    /**
     * Replaces the empty default, so passing null makes getList return null.
     */
    public EventSelectGroups(List<Group> list) {
        this.list = list;
    }

    public List<Group> getList() {
        return list;
    }
}
