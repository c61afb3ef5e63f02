/*
 * Base screen for an order's people tab; subclasses supply the presenter and the action row's
 * label and icon. It reads the order id from its arguments and creates the presenter and adapter
 * in onCreate. Once the view exists it attaches the presenter and starts a load, and it loads
 * again on every resume. The presenter calls back to fill the list, hide the progress bar, add the
 * action row, or open one person's info screen or the people selection screen through the host
 * activity, which must implement FragmentNavigator.
 */
package ru.wellalix.ceoboard.ui.orders.info.pages.order_peoples;

import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import java.util.List;

import ru.wellalix.ceoboard.R;
import ru.wellalix.ceoboard.models.entity.orders.people.OrderPeople;
import ru.wellalix.ceoboard.ui.abstracts.navigation.FragmentNavigator;
import ru.wellalix.ceoboard.ui.abstracts.navigation.FragmentType;
import ru.wellalix.ceoboard.ui.orders.info.pages.PageFragment;
import ru.wellalix.ceoboard.ui.orders.people_info.OrderPeopleInfoFragment;
import ru.wellalix.ceoboard.ui.peoples.people_select.PeopleSelectFragment;

import timber.log.Timber;

/**
 * Фрагмент, предоставляющий View для вкладки "Участники/ответственные" в окне информации о поручении
 */

public abstract class OrderPeoplesFragment extends PageFragment implements OrderPeoplesView {

    /**
     * Argument keys this fragment reads; the importance value is copied unchanged into the info
     * screen's arguments.
     */
    protected static final String ORDER_ID_KEY = "ORDERID";
    protected static final String IMPORTANCE_KEY = "IMPORTANCE";

    private RecyclerView mPeopleList;
    private OrderPeopleAdapter mAdapter;
    protected OrderPeoplePresenter mPresenter;
    private ProgressBar mProgressBar;
    private String orderId;

    protected abstract OrderPeoplePresenter createPresenter();

    @StringRes
    protected abstract int getActionNameRes();

    @DrawableRes
    protected abstract int getActionIconRes();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        orderId = getArguments().getString(ORDER_ID_KEY);
        mPresenter = createPresenter();
        // Row clicks drop the position and go to the presenter, which calls back into
        // showOrderPeople.
        mAdapter = new OrderPeopleAdapter((d, p) -> mPresenter.orderPeopleClicked(d));
    }

    @Override
    public void onResume() {
        super.onResume();
        mPresenter.getData(orderId);
    }

    @Override
    public void displayAction() {
        // The method reference makes a tap on the action row call selectPeopleClicked on this
        // fragment's presenter.
        mAdapter.setAction(getActionNameRes(), getActionIconRes(), mPresenter::selectPeopleClicked);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_order_peoples, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mPeopleList = (RecyclerView) view.findViewById(R.id.list);
        mProgressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        mPeopleList.setAdapter(mAdapter);
        mPeopleList.setLayoutManager(new LinearLayoutManager(getContext()));
        // The view is attached before loading so that the presenter's callbacks have a target.
        mPresenter.setView(this);
        mPresenter.getData(orderId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Presenter resources are released when the fragment is destroyed rather than when its
        // view is, matching the presenter's creation in onCreate.
        mPresenter.freeResources();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Timber.d("onSaveInstanceState");
    }

    @Override
    public void showPeoples(List<OrderPeople> orderPeopleList) {
        mAdapter.setList(orderPeopleList);
    }

    @Override
    public void showOrderPeople(OrderPeople data) {
        // The info screen gets the order-people id, the order id and importance from this
        // fragment's own arguments, and KEY_NEED_TO_USE_PREV_COLOR set to true; it is opened with
        // addFragment, while the selection screen uses replaceFragment.
        Bundle arguments = new Bundle();
        arguments.putString("ORDER PEOPLE ID", data.getId());
        arguments.putString("ORDER ID", getArguments().getString(ORDER_ID_KEY));
        arguments.putSerializable(
                "IMPORTANCE", getArguments().getSerializable(IMPORTANCE_KEY));
        arguments.putBoolean("KEY_NEED_TO_USE_PREV_COLOR", true);
        ((FragmentNavigator) getActivity())
                .addFragment(OrderPeopleInfoFragment.class, arguments, FragmentType.CENTER);
    }

    @Override
    public void setLoading(boolean status) {
        // INVISIBLE keeps the bar's space in the layout while it is hidden.
        mProgressBar.setVisibility(status ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void showPeopleSelectingDialog(String communicationToken) {
        Bundle arguments = new Bundle();
        // The token lets the presenter match replies to this selection screen through
        // isMessageForMe; the screen opens in single-choice mode.
        arguments.putString("COMMUNICATION TOKEN", communicationToken);
        arguments.putBoolean("SINGLE CHOICE", true);
        ((FragmentNavigator) getActivity())
                .replaceFragment(PeopleSelectFragment.class, arguments, FragmentType.CENTER);
    }
}
