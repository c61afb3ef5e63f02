/*
 * Supplies the auditors page of an order's people screen, giving it its title, its presenter and
 * the icon and label of its add action.
 */
package ru.wellalix.ceoboard.ui.orders.info.pages.order_peoples.auditors;

import android.os.Bundle;
import android.support.annotation.NonNull;

import ru.wellalix.ceoboard.MyApp;
import ru.wellalix.ceoboard.R;
import ru.wellalix.ceoboard.models.entity.enums.Importance;
import ru.wellalix.ceoboard.ui.orders.info.pages.PageFragment;
import ru.wellalix.ceoboard.ui.orders.info.pages.order_peoples.OrderPeoplePresenter;
import ru.wellalix.ceoboard.ui.orders.info.pages.order_peoples.OrderPeoplesFragment;

public class OrderAuditorsFragment extends OrderPeoplesFragment {

    @Override
    public String getPageTitle() {
        return MyApp.getApp().getString(R.string.order_auditors_page_title);
    }

    /**
     * Stores the order id and importance under the same "ORDERID" and "IMPORTANCE" keys as the
     * assignees page.
     */
    public static PageFragment newInsatnce(@NonNull String orderId, @NonNull Importance importance) {
        Bundle bundle = new Bundle();
        bundle.putString("ORDERID", orderId);
        bundle.putSerializable("IMPORTANCE", importance);
        OrderAuditorsFragment fragment = new OrderAuditorsFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Switching this presenter changes both the listed people and the server call behind the add
     * action.
     */
    @Override
    protected OrderPeoplePresenter createPresenter() {
        return new OrderAuditorsPresenter();
    }

    @Override
    protected int getActionIconRes() {
        return R.drawable.ic_add;
    }

    @Override
    protected int getActionNameRes() {
        return R.string.order_add_auditor;
    }

}
