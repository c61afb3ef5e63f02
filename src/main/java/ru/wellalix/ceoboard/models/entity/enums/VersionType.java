/*
 * Pairs each versioned data category with a lowercase key returned by getId. No serializer
 * annotation maps that key, so name() and toString still give the constant name.
 */
package ru.wellalix.ceoboard.models.entity.enums;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public enum VersionType {

    PEOPLES("peoples"),
    TASKS("tasks"),
    REPORTS("reports"),
    ORDERS("orders"),
    NOTIFICATION("notification"),
    NOTIFICATION_GROUPS("notification_groups");
    String id;

    VersionType(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
