package ru.wellalix.ceoboard.ui.abstracts;

import android.view.View;

import io.reactivex.disposables.Disposable;

/**
 * Base Presenter class holding the view and its subscription and freeing the resources.
 */
public abstract class BasePresenter<T extends BasePresenter.BaseView> {

    protected T mView;


    // kept so it can be disposed when the view is detached or resources are freed
    protected Disposable subscription;

    /**
     * Passing null detaches the view and also disposes and clears the subscription; a non-null
     * view keeps it.
     */
    public void setView(T view) {
        this.mView = view;
        if (view == null && subscription != null) {
            subscription.dispose();
            subscription = null;
        }
    }

    /**
     * Unlike setView(null), this leaves the disposed subscription in the field.
     */
    public void freeResources() {
        if (subscription != null) {
            subscription.dispose();
        }
        this.mView = null;
    }

    public interface BaseView {
        void showError(String message);

        void showError(String message, View.OnClickListener onClickListener);

        void hideError();

        void displayNoData(boolean noData, View.OnClickListener onRetry, String dataName);

        void showSuccess(String message);
    }

    public interface BackPress {
        /**
         * Triggers action to be done by fragment when back button pressed
         * @return Boolean indicating if pressing should be overrided or not
         */
        boolean actionPressOnFragment();
    }

}
