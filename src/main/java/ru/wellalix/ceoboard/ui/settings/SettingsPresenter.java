package ru.wellalix.ceoboard.ui.settings;

import ru.wellalix.ceoboard.ui.abstracts.BasePresenter;

/**
 * Презентер фрагмента настроек
 */
public class SettingsPresenter extends BasePresenter<SettingsView> {
}
