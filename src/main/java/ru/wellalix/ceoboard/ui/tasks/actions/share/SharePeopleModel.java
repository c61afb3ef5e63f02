/*
 * Holds one person of the share list and the access rights given to them, as a mutable value
 * object filled through setters. Each field starts as null and no setter checks its input.
 */
package ru.wellalix.ceoboard.ui.tasks.actions.share;

import ru.wellalix.ceoboard.models.entity.enums.AccessRights;

/**
 * One person of the share list: who it is (id, name, photo, position) and the rights given.
 */
public class SharePeopleModel {
    private String peopleId;
    private String peopleName;
    private String peoplePhoto;
    /**
     * Free text set and read as given.
     */
    private String peopleStatus;
    /**
     * Null until rights are assigned.
     */
    private AccessRights accessRights;

    public String getPeopleId() {
        return peopleId;
    }

    public void setPeopleId(String peopleId) {
        this.peopleId = peopleId;
    }

    public String getPeopleName() {
        return peopleName;
    }

    public void setPeopleName(String peopleName) {
        this.peopleName = peopleName;
    }

    public String getPeoplePhoto() {
        return peoplePhoto;
    }

    public void setPeoplePhoto(String peoplePhoto) {
        this.peoplePhoto = peoplePhoto;
    }

    public String getPeopleStatus() {
        return peopleStatus;
    }

    public void setPeopleStatus(String peopleStatus) {
        this.peopleStatus = peopleStatus;
    }

    public AccessRights getAccessRights() {
        return accessRights;
    }

    public void setAccessRights(AccessRights accessRights) {
        this.accessRights = accessRights;
    }
}
