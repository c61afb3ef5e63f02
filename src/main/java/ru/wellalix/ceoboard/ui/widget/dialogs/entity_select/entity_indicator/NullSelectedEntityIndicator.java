/*
 * No-op SelectedEntitiesIndicator for dialogs that show no indicator: every call is ignored, so no
 * container is needed and no view is created.
 */
package ru.wellalix.ceoboard.ui.widget.dialogs.entity_select.entity_indicator;

import java.util.Collection;

import ru.wellalix.ceoboard.ui.widget.dialogs.entity_select.util.EntityViewModel;

/**
 * Заглушка для тех случаев, когда мы не нуждаемся в индикаторе
 */
public class NullSelectedEntityIndicator implements SelectedEntitiesIndicator {
    @Override
    public void setContainerProvider(IndicatorContainerProvider containerProvider) {

    }

    @Override
    public void viewCreated() {
    }

    @Override
    public void addEntity(EntityViewModel model) {

    }

    @Override
    public void addEntities(Collection models) {

    }

    @Override
    public void removeEntity(EntityViewModel model) {

    }

    /**
     * The listener is dropped, so no removal callbacks ever arrive from this indicator.
     */
    @Override
    public void setEntityRemovedFromIndicatorListener(EntityRemovedFromIndicatorListener l) {

    }
}
