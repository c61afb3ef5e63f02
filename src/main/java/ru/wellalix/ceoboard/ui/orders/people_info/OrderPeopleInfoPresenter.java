/*
 * Loads one order by id and shows it, then looks for the participant whose id matches, first among
 * the auditors and then among the assignees. It remembers that participant's role for the accept,
 * cancel and reopen actions. A bus subscription made in the constructor closes the view when an
 * order-updated event for this order arrives, and freeResources disposes it together with the base
 * subscription.
 */
package ru.wellalix.ceoboard.ui.orders.people_info;

import android.text.TextUtils;

import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;

import ru.wellalix.ceoboard.MyApp;
import ru.wellalix.ceoboard.models.entity.People;
import ru.wellalix.ceoboard.models.entity.enums.OrderStatus;
import ru.wellalix.ceoboard.models.entity.enums.OrderUpdateStatus;
import ru.wellalix.ceoboard.models.entity.orders.Order;
import ru.wellalix.ceoboard.models.entity.orders.people.OrderAssignee;
import ru.wellalix.ceoboard.models.entity.orders.people.OrderAuditor;
import ru.wellalix.ceoboard.models.entity.orders.people.OrderPeople;
import ru.wellalix.ceoboard.models.events.EventOrderUpdated;
import ru.wellalix.ceoboard.ui.abstracts.BasePresenter;

public class OrderPeopleInfoPresenter extends BasePresenter<OrderPeopleInfoView> {

    private People author;

    public People getAuthor() {
        return author;
    }

    private final String orderId;
    private final String orderPeopleId;
    private OrderAssignee assignee;
    private OrderAuditor auditor;
    private final CompositeDisposable busSubscription;

    public OrderPeopleInfoPresenter(String orderId, String orderPeopleId) {
        this.orderId = orderId;
        this.orderPeopleId = orderPeopleId;
        busSubscription = new CompositeDisposable();
        // This is registered at construction, before any view is set, so the mView null check
        // covers events that arrive early or after detach.
        MyApp.getApp().getDataManager().registerSubscription(busSubscription, o -> {
            if (o instanceof EventOrderUpdated) {
                final EventOrderUpdated event = (EventOrderUpdated) o;
                if (TextUtils.equals(event.getOrderId(), orderId) && mView != null) {
                    mView.close();
                }
            }
        });
    }

    public void requestOrderData() {
        // Disposing first stops repeated calls from leaving two order streams feeding the view.
        if (subscription != null) subscription.dispose();
        subscription = MyApp.getApp().getDataManager().getOrderById(orderId)
                .subscribe(order -> {
                    handleOrder(order);
                    extractAndProcessOrderPeople(order, orderPeopleId);
                }, this::handleError);
    }

    /**
     * When neither list matches, the earlier role and author stay as they were and nothing is
     * displayed.
     */
    private void extractAndProcessOrderPeople(Order order, String orderPeopleId) {
        final ArrayList<OrderPeople> orderPeoples = new ArrayList<>();
        orderPeoples.addAll(order.getAssignees());
        orderPeoples.addAll(order.getAuditors());
        // Ищем участника в списке аудиторов.
        for (final OrderAuditor auditor : order.getAuditors()) {
            // Auditors are checked first, so an id found in both lists is treated as an auditor.
            if (TextUtils.equals(auditor.getId(), orderPeopleId)) {
                // Clearing the other role makes openUpdateFragment pick this one, even after a
                // reload.
                assignee = null;
                this.auditor = auditor;
                author = auditor.getPerson();
                mView.displayOrderPeople(auditor);
                return;
            }
        }
        // Если не нашли ищем ответственного в списке ответственных
        for (final OrderAssignee assignee : order.getAssignees()) {
            if (TextUtils.equals(assignee.getId(), orderPeopleId)) {
                this.assignee = assignee;
                auditor = null;
                author = assignee.getPerson();
                mView.displayOrderPeople(assignee);
                return;
            }
        }
    }

    private void handleOrder(Order order) {
        if (order != null) {
            boolean unsincronized = order.getStatus() == OrderStatus.UNSYNCRONIZED;
            boolean canceled = order.getStatus() == OrderStatus.CANCELLED;
            // Unsynchronised or cancelled orders offer no actions, so the FAB is hidden.
            if (unsincronized || canceled) {
                mView.hideFab();
            } else mView.displayFab();
            mView.displayOrder(order);
        }
    }

    private void handleError(Throwable error) {
    }

    public void acceptClicked() {
        openUpdateFragment(OrderUpdateStatus.ACCEPT);
    }

    public void cancelClicked() {
        openUpdateFragment(OrderUpdateStatus.CANCEL);
    }

    public void remakeClicked() {
        // Remake reopens the order, hence the OPEN status.
        openUpdateFragment(OrderUpdateStatus.OPEN);
    }

    private void openUpdateFragment(OrderUpdateStatus status) {
        // The assignee branch is checked first, and with no matched participant the click does
        // nothing.
        if (assignee != null) {
            mView.displayOrderUpdateDialog(true, assignee.getPersonId(), orderId, status);
        } else if (auditor != null) {
            mView.displayOrderUpdateDialog(false, auditor.getPersonId(), orderId, status);
        }
    }

    @Override
    public void freeResources() {
        super.freeResources();
        if (busSubscription != null)
            busSubscription.dispose();
    }
}
