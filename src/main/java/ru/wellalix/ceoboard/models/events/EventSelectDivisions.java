/*
 * Event carrying the list of selected divisions.
 */
package ru.wellalix.ceoboard.models.events;

import java.util.ArrayList;
import java.util.List;

import ru.wellalix.ceoboard.models.entity.Division;

/**
 * Событие - выбраны подразделения.
 */

public class EventSelectDivisions {

    /**
     * The empty list is replaced in the constructor, so getList returns exactly what was passed,
     * including null.
     */
    private List<Division> list = new ArrayList<>();

    public EventSelectDivisions(List<Division> list) {
        this.list = list;
    }

    public List<Division> getList() {
        return list;
    }
}
