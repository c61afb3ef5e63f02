/*
 * Callbacks for starting the pincode screen in three modes, implemented by SettingsFragment.
 */
package ru.wellalix.ceoboard.ui.settings;

import ru.wellalix.ceoboard.ui.abstracts.BasePresenter;

/**
 * View фрагмента настроек
 */
public interface SettingsView extends BasePresenter.BaseView {
    void callPincodeInputActivity();
    void callPincodeReinputActivity();
    void callPincodeUnsetActivity();
}
