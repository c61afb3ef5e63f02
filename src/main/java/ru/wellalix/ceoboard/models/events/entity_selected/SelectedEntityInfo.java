/*
 * Describes one selected entity by id, title, subtitle and a list of people strings; the
 * constructor overwrites the empty-string defaults, so null arguments stay null.
 */
package ru.wellalix.ceoboard.models.events.entity_selected;

import java.util.List;

public class SelectedEntityInfo {
    private String id = "";
    private String title = "";
    private String subtitle = "";
    /**
     * Held by reference, not copied, so changes made through getListPeoples reach this object.
     */
    private List<String> listPeoples;

    public SelectedEntityInfo(String id, String title, String subtitle, List<String> listPeoples) {
        this.id = id;
        this.title = title;
        this.subtitle = subtitle;
        this.listPeoples = listPeoples;
    }

    public String getTitle() {
        return title;
    }

    public String getId() {
        return id;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public List<String> getListPeoples() {
        return listPeoples;
    }
}
