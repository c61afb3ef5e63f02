package ru.wellalix.ceoboard.ui.monitor;

import ru.wellalix.ceoboard.models.entity.monitor.Monitor;
import ru.wellalix.ceoboard.ui.abstracts.BasePresenter;

/**
 * Представление для отображения мониторинга
 */
public interface IMonitorView extends BasePresenter.BaseView {

    // Обновить данные мониторинга
    void updateMonitorData(Monitor monitor);

    // Установить иконку фильтра
    void updateFilterIcon(Integer filterValue);

    // Получить Id мониторинга
    String getMonitorId();

    // Задать видимость анимации ожидания
    void setLoading(boolean flag);

    // Задать признак конфигурации SMB
    void setStateSmb(boolean isStateSmb);

    // Показать карточки с шагами настройки мониторинга
    void showStepCards(boolean isShow);

    // Задать видимость мониторинга
    void updateVisibilityOfData(boolean isData);

    // Открыть сайт на основе переданного Url
    void openSite(String url);

    // Обновить данные мониторинга
    void refresh();
}
