/*
 * Callback receiving the id of an entity removed from a selection indicator.
 */
package ru.wellalix.ceoboard.ui.widget.dialogs.entity_select.entity_indicator;

public interface EntityRemovedFromIndicatorListener {
    void entityRemoved(String removedEntityId);
}
