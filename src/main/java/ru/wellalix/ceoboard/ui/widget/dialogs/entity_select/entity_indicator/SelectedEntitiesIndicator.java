package ru.wellalix.ceoboard.ui.widget.dialogs.entity_select.entity_indicator;

import java.util.Collection;

import ru.wellalix.ceoboard.ui.widget.dialogs.entity_select.util.EntityViewModel;

public interface SelectedEntitiesIndicator<T> {

    /**
     * Устанавливаем контейнер, куда будет помещаться вьетка
     */
    void setContainerProvider(IndicatorContainerProvider containerProvider);

    /**
     * In ChipsEntityIndicator this must run after setContainerProvider and before the add, remove
     * and listener calls.
     */
    void viewCreated();

    /**
     * Добавить сущность
     */
    void addEntity(EntityViewModel<T> model);

    void addEntities(Collection<EntityViewModel<T>> models);

    /**
     * Удалить сущность
     */
    void removeEntity(EntityViewModel<T> model);

    /**
     * Устанавливаем слушатель события удаления элемента из индикатора
     */
    void setEntityRemovedFromIndicatorListener(EntityRemovedFromIndicatorListener l);
}
