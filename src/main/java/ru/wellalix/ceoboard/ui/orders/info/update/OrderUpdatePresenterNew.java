/*
 * Drives the order update form. It builds the fields (a date field only when reopening, plus a
 * comment field), shows them with a title for the status, and on accept reads and checks the
 * values. It then sends either a per-person update, as assignee or auditor, or an update for
 * everyone, and finally reports the result and closes the view or shows an error.
 */
package ru.wellalix.ceoboard.ui.orders.info.update;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;

import ru.wellalix.ceoboard.MyApp;
import ru.wellalix.ceoboard.R;
import ru.wellalix.ceoboard.models.entity.enums.OrderUpdateStatus;
import ru.wellalix.ceoboard.models.utils.Utils;
import ru.wellalix.ceoboard.ui.tasks.actions.static_actions.StaticTaskActionPresenter;
import ru.wellalix.ceoboard.ui.tasks.data_fields.controllers.DataFieldController;

public class OrderUpdatePresenterNew extends StaticTaskActionPresenter<OrderUpdateView> {

    private String orderId;
    private String peopleId;
    private OrderUpdateStatus status;
    /**
     * Defaults to the current time in seconds (12,345 ms gives 12), so a form without a date field
     * still sends a time.
     */
    private long datetime = System.currentTimeMillis() / 1000L;
    private String comment;
    private boolean isAssignee;

    private CompositeDisposable compositeDisposable = new CompositeDisposable();

    /**
     * Leaves status and the ids unset and builds no controllers.
     */
    public OrderUpdatePresenterNew() {
    }

    public OrderUpdatePresenterNew(String orderId, String peopleId, OrderUpdateStatus status, boolean isAssignee) {
        this.orderId = orderId;
        this.peopleId = peopleId;
        this.status = status;
        this.isAssignee = isAssignee;

        // Must run after status is assigned, because initControllers decides from it whether to
        // add the date field.
        initControllers();
    }

    /**
     * A null view only detaches. Statuses other than OPEN, ACCEPT and CANCEL set no title.
     */
    @Override
    public void setView(OrderUpdateView view) {
        super.setView(view);
        if (view != null) {
            mView.showFields(mDataFieldControllers);
            if (status == OrderUpdateStatus.OPEN) {
                mView.setTitle(MyApp.getApp().getString(R.string.order_update_title_open));
            }
            if (status == OrderUpdateStatus.ACCEPT) {
                mView.setTitle(MyApp.getApp().getString(R.string.order_update_title_accept));
            }
            if (status == OrderUpdateStatus.CANCEL) {
                mView.setTitle(MyApp.getApp().getString(R.string.order_update_title_cancel));
            }
        }
    }


    /**
     * The date field comes first and only for OPEN; the comment field is always added. The
     * controllers are built from this list in the same order.
     */
    @Override
    protected void initControllers() {


        mTaskDataFields = new ArrayList<>();

        if (status == OrderUpdateStatus.OPEN) {
            mTaskDataFields.add(createDateTimeDatafield());
        }


        mTaskDataFields.add(createCommentDatafield());

        mDataFieldControllers = createControllers(mTaskDataFields);

    }

    /**
     * Only fields with ids "date" and "description" are read. An invalid date flags its field,
     * shows an error and returns before any request. An invalid comment is skipped, so comment
     * keeps its earlier value, null at first.
     */
    public void acceptClicked() {

        for (DataFieldController dataFieldController : mDataFieldControllers) {
            if (dataFieldController.getTaskDataField().getId().equals("date")) {
                if (dataFieldController.isValid()) {
                    datetime = (Long) dataFieldController.getValue().getValue();
                } else {
                    dataFieldController.displayError(true);
                    mView.showError(MyApp.getApp().getString(R.string.order_update_data_invalid_message));
                    return;
                }
            } else if (dataFieldController.getTaskDataField().getId().equals("description")) {
                if (dataFieldController.isValid()) {
                    comment = (String) dataFieldController.getValue().getValue();
                }
            }
        }

        mView.setLoading(true);
        mView.blockWidgets(true);

        // A people id routes the update to that one assignee or auditor; without one, the whole
        // order is updated.
        if (peopleId != null) {
            compositeDisposable.add(updateOrderPeople().subscribe(this::handleResult, this::handleError));
        } else {
            compositeDisposable.add(updateOrderForAllPeoples().subscribe(this::handleResult, this::handleError));
        }

    }

    /**
     * The widgets are unblocked first in both cases. On failure the screen stays open so the user
     * can retry.
     */
    private void handleResult(Boolean success) {
        mView.blockWidgets(false);
        mView.setLoading(false);
        if (success) {
            showResultDetails();
            mView.close();
        } else {
            mView.showError(MyApp.getApp().getString(R.string.order_update_updating_failed));
        }
    }

    private void showResultDetails() {
        if (status == OrderUpdateStatus.ACCEPT) {
            mView.showSuccess(MyApp.getApp().getString(R.string.order_update_success_message_accept));
        }
        if (status == OrderUpdateStatus.OPEN) {
            mView.showSuccess(MyApp.getApp().getString(R.string.order_update_success_message_open));
        }
        if (status == OrderUpdateStatus.CANCEL) {
            mView.showSuccess(MyApp.getApp().getString(R.string.order_update_success_message_cancel));
        }
    }

    /**
     * The view may already be detached when the error arrives, so nothing is shown then.
     */
    private void handleError(Throwable e) {
        if (mView != null) {
            mView.blockWidgets(false);
            mView.setLoading(false);
            mView.showError(Utils.getErrorMessageThrowable(e));
        }
    }

    /**
     * Disposing cancels any in-flight update so its callbacks do not reach the view.
     */
    @Override
    public void freeResources() {
        super.freeResources();
        compositeDisposable.dispose();
    }

    /**
     * Takes comment before datetime, while the per-person calls take datetime before comment.
     */
    private Observable<Boolean> updateOrderForAllPeoples() {
        return MyApp.getApp().getDataManager().updateOrderFull(orderId, status, comment, datetime);
    }

    /**
     * isAssignee picks the assignee or auditor call for the same person id.
     */
    private Observable<Boolean> updateOrderPeople() {
        if (isAssignee) {
            return MyApp.getApp().getDataManager().updateOrderAssignee(peopleId, orderId, status, datetime, comment);
        } else {
            return MyApp.getApp().getDataManager().updateOrderAuditor(peopleId, orderId, status, datetime, comment);
        }
    }


}
