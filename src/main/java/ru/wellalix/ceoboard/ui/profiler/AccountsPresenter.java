/*
 * Decides what account-screen actions do. Confirming a row either reports that it is already
 * active or switches the repository to it and tells the view. Add and remove requests are passed
 * to the view only while one is attached.
 */
package ru.wellalix.ceoboard.ui.profiler;

import ru.wellalix.ceoboard.MyApp;
import ru.wellalix.ceoboard.R;
import ru.wellalix.ceoboard.models.accounts.UserRepository;
import ru.wellalix.ceoboard.ui.abstracts.BasePresenter;

/**
 * Презентер для экрана выбора аккаунтов
 */

public class AccountsPresenter extends BasePresenter<AccountsView> {

    void accountItemClicked(int position) {
        UserRepository userRepository = MyApp.getApp().getUserRepository();
        // A position equal to the active index only shows a message; any other value, including -1
        // for no selection, goes to selectUser.
        if (userRepository.getUserIndex() == position) {
            mView.showSuccess(MyApp.getApp().getString(R.string.account_connected));
        } else {
            userRepository.selectUser(position);
            mView.userChanged();
        }
    }

    void addAccountClicked() {
        if (mView != null) {
            mView.addAccount();
        }
    }

    void removeAccountClicked() {
        if (mView != null) {
            mView.userRemoved();
        }
    }

}
