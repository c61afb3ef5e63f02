/*
 * Event carrying a communication token and the selected entities, copied into a list the event
 * owns.
 */
package ru.wellalix.ceoboard.models.events.entity_selected;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class EventEntitiesSelected {

    private String communicationToken = "";
    private List<SelectedEntityInfo> selectedIds = new ArrayList<>();

    /**
     * Copies references one by one, so later adds or removes on the source collection do not
     * affect this event; a null collection throws NullPointerException.
     */
    public EventEntitiesSelected(String communicationToken, Collection<SelectedEntityInfo> selectedIds) {
        for (SelectedEntityInfo selectedId : selectedIds) {
            this.selectedIds.add(selectedId);
        }
        this.communicationToken = communicationToken;
    }

    public List<SelectedEntityInfo> getEntities() {
        return selectedIds;
    }

    public String getCommunicationToken() {
        return communicationToken;
    }
}
