/*
 * Loads divisions from the app's data manager, pushes them to the attached view, and publishes a
 * picker's choice on the app's event bus. The view may be detached at any time, so every callback
 * checks mView before use. The presenter registers itself on the bus when constructed.
 */
package ru.wellalix.ceoboard.ui.divisions;

import com.squareup.otto.Bus;

import java.util.List;

import ru.wellalix.ceoboard.MyApp;
import ru.wellalix.ceoboard.models.entity.Division;
import ru.wellalix.ceoboard.models.events.EventSelectDivisions;
import ru.wellalix.ceoboard.models.utils.Utils;
import ru.wellalix.ceoboard.ui.abstracts.BasePresenter;

/**
 * Подразделения
 */

public class DivisionListPresenter extends BasePresenter<DivisionListView> {
    private Bus bus;

    private static final String TAG = DivisionListPresenter.class.getSimpleName();

    public DivisionListPresenter() {
        bus = MyApp.getApp().getDataManager().getBus();
        bus.register(this);

    }

    @Override
    public void setView(DivisionListView mView) {
        super.setView(mView);
    }

    public void getData() {
        // The subscription goes into the base class field. On success it hides errors and resets
        // the empty state; an empty list shows the no-data state with a retry that calls getData
        // again, and the list is still passed on.
        subscription = MyApp.getApp()
                .getDataManager().getListDivision()
                .subscribe(data -> {
                    if (mView != null) {
                        mView.hideError();
                        mView.displayNoData(true, null, "");
                        if (data.size() == 0) {
                            mView.displayNoData(false, (v) -> getData(), "");
                        }
                        mView.displayList(data);
                    }
                }, throwable -> {
                    if (mView != null) {
                        mView.showError(Utils.getErrorMessageThrowable(throwable));
                    }
                });
    }

    public void sendData(List<Division> listSelected) {
        // The event is posted even for an empty selection, so subscribers also learn when
        // everything was unchecked.
        if (listSelected.size() >= 0) {
            bus.post(new EventSelectDivisions(listSelected));
        }

        if (mView != null) {
            // Closing happens after posting, so the previous screen's subscribers get the choice
            // before it returns.
            mView.closeFragment();
        }
    }
}
