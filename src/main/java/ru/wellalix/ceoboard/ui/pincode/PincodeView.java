/*
 * Declares what pincode presenters can ask of the screen: masked dot display, messages, closing or
 * leaving, backspace visibility, and the fingerprint dialog and button.
 */
package ru.wellalix.ceoboard.ui.pincode;

import ru.wellalix.ceoboard.ui.abstracts.BasePresenter;

public interface PincodeView extends BasePresenter.BaseView {
    void displaySecretSymbolCount(int count);
    void addSecretCharacter();
    void showMessage(String message);
    void close();
    void closeApp();
    void authenticationFailed();
    void hideBackspace(boolean isHide);
    void showFingerprintDialog(String title);
    void showFingerprintDialog(boolean isShow);
    void showFingerprintDialog(boolean isShow, String title);
    void showScanFingerprintButton(boolean isShow);
}
