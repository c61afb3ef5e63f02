/*
 * Supplies the assignees page of an order's people screen: it titles the page, builds its
 * presenter and sets the add action's icon and label, and the inherited people screen does the
 * rest.
 */
package ru.wellalix.ceoboard.ui.orders.info.pages.order_peoples.assignees;

import android.os.Bundle;
import android.support.annotation.NonNull;

import ru.wellalix.ceoboard.MyApp;
import ru.wellalix.ceoboard.R;
import ru.wellalix.ceoboard.models.entity.enums.Importance;
import ru.wellalix.ceoboard.ui.orders.info.pages.PageFragment;
import ru.wellalix.ceoboard.ui.orders.info.pages.order_peoples.OrderPeoplePresenter;
import ru.wellalix.ceoboard.ui.orders.info.pages.order_peoples.OrderPeoplesFragment;

import timber.log.Timber;

public class OrderAssigneesFragment extends OrderPeoplesFragment {

    @Override
    public String getPageTitle() {
        return MyApp.getApp().getString(R.string.order_assignees_page_title);
    }

    /**
     * Packs the order id under "ORDERID" and the importance under "IMPORTANCE" in the fragment
     * arguments; the auditors page factory uses the same two keys.
     */
    public static PageFragment newInsatnce(@NonNull String orderId, @NonNull Importance importance) {
        Bundle bundle = new Bundle();
        bundle.putString("ORDERID", orderId);
        bundle.putSerializable("IMPORTANCE", importance);
        OrderAssigneesFragment fragment = new OrderAssigneesFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Only adds a debug log; state saving itself is left to the superclass call.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Timber.d("onSaveInstanceState");
    }

    /**
     * The presenter returned here decides which people the page lists and which server call the
     * add action makes.
     */
    @Override
    protected OrderPeoplePresenter createPresenter() {
        return new OrderAssigneesPresenter();
    }

    @Override
    protected int getActionIconRes() {
        return R.drawable.ic_add;
    }

    @Override
    protected int getActionNameRes() {
        return R.string.order_assignee_add;
    }


}
