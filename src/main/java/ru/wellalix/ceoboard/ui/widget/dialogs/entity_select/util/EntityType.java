/*
 * Four constants naming entity kinds: DICT, DIVISION, NOTIFICATION_GROUPS, PEOPLE_GROUP.
 */
package ru.wellalix.ceoboard.ui.widget.dialogs.entity_select.util;

public enum EntityType {
    DICT, DIVISION, NOTIFICATION_GROUPS, PEOPLE_GROUP
}
