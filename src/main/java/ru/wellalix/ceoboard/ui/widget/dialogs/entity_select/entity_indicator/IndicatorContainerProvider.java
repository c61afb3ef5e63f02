package ru.wellalix.ceoboard.ui.widget.dialogs.entity_select.entity_indicator;

import android.view.ViewGroup;

/**
 * Отдаёт контейнер, в который будет помещаться индикатор
 */
public interface IndicatorContainerProvider {
    /**
     * ChipsEntityIndicator inserts its layout at index 0 here.
     */
    ViewGroup getIndicatorContainer();
}
