/*
 * Loads one dictionary's elements through the data manager and passes them to the attached view's
 * showElements. The load is held in a CompositeDisposable, which freeResources disposes.
 */
package ru.wellalix.ceoboard.ui.tasks.data_fields.controllers.select;

import io.reactivex.disposables.CompositeDisposable;

import ru.wellalix.ceoboard.MyApp;
import ru.wellalix.ceoboard.ui.abstracts.BasePresenter;

public class SelectDialogPresenter extends BasePresenter<SelectDialogView> {

    private final String mDictId;
    private CompositeDisposable mSubscription = new CompositeDisposable();

    public SelectDialogPresenter(String mDictId) {
        this.mDictId = mDictId;
    }

    public void getData() {
        mSubscription.add(MyApp.getApp().getDataManager()
                .getDictionary(mDictId)
                .subscribe(dictionaryElements -> mView.showElements(dictionaryElements),
                        Throwable::printStackTrace));
    }

    @Override
    public void freeResources() {
        super.freeResources();
        if (mSubscription != null) {
            mSubscription.dispose();
        }
    }
}
