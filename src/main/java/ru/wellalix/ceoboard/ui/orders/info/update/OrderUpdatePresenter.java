/*
 * Stores the order id, person id, target status and assignee flag given to its constructor, along
 * with empty lists of task data fields and controllers and a disposable container. Apart from the
 * constructor it defines no behaviour of its own.
 */
package ru.wellalix.ceoboard.ui.orders.info.update;

import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.List;

import ru.wellalix.ceoboard.models.entity.enums.OrderUpdateStatus;
import ru.wellalix.ceoboard.models.entity.tasks.events.TaskDataField;
import ru.wellalix.ceoboard.ui.abstracts.BasePresenter;
import ru.wellalix.ceoboard.ui.tasks.data_fields.controllers.DataFieldController;

public class OrderUpdatePresenter extends BasePresenter<OrderUpdateView> {

    private String orderId;
    private String peopleId;
    private OrderUpdateStatus status;
    private boolean isAssignee;

    /**
     * Protected, so subclasses can fill the field definitions and their matching controllers.
     */
    protected List<TaskDataField> mTaskDataFields = new ArrayList<>();
    protected List<DataFieldController> mDataFieldControllers = new ArrayList<>();

    private CompositeDisposable subscription = new CompositeDisposable();


    private long datetime;
    private String commentText;

    public OrderUpdatePresenter(String orderId, String peopleId, OrderUpdateStatus status, boolean isAssignee) {
        this.orderId = orderId;
        this.peopleId = peopleId;
        this.status = status;
        this.isAssignee = isAssignee;
    }




}
