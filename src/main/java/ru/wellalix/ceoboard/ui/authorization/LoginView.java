/*
 * Callbacks LoginPresenter uses to drive the login screen: completion, the loading dialog, the
 * form fields, the corporate layout and switch enablement.
 */
package ru.wellalix.ceoboard.ui.authorization;

import ru.wellalix.ceoboard.ui.abstracts.BasePresenter;

public interface LoginView extends BasePresenter.BaseView {
    void loginSuccess();
    void setProgressBar(boolean isLoading);
    void setServerAddress(String serverAddress);
    void setPassword(String password);
    void setLogin(String login);
    void flipClient(boolean isCorp);
    void enableSmbState(boolean enableState);
}
