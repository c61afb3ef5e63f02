/*
 * Loads orders from the data manager, either as a cached stream or from the server, and sorts
 * them. It splits them into status groups and drives an OrderListView with the selected group's
 * rows, search suggestions, loading, no-data and error states. Each data-bearing emission goes
 * through handleOrders, which rebuilds the groups, reselects a group by name, then either
 * reapplies the active text search or renders the group and opens a preselected order. The
 * selected group and search text persist across reloads. Data-manager events trigger reloads, and
 * freeResources disposes both subscription containers.
 */
package ru.wellalix.ceoboard.ui.orders.list;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.lapism.searchview.adapter.SearchItem;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import ru.wellalix.ceoboard.MyApp;
import ru.wellalix.ceoboard.R;
import ru.wellalix.ceoboard.models.entity.EntityData;
import ru.wellalix.ceoboard.models.entity.enums.OrderStatus;
import ru.wellalix.ceoboard.models.entity.orders.Order;
import ru.wellalix.ceoboard.models.entity.orders.OrderState;
import ru.wellalix.ceoboard.models.entity.orders.people.OrderAssignee;
import ru.wellalix.ceoboard.models.entity.orders.people.OrderAuditor;
import ru.wellalix.ceoboard.models.events.EventLoadPeoples;
import ru.wellalix.ceoboard.models.events.EventOrderListUpdate;
import ru.wellalix.ceoboard.models.utils.Utils;
import ru.wellalix.ceoboard.models.utils.groupable_list.GroupableList;
import ru.wellalix.ceoboard.ui.abstracts.BasePresenter;
import ru.wellalix.ceoboard.ui.orders.list.spinner.OrderGroup;

import timber.log.Timber;

/**
 * Работа с данными и список задач.
 */

public class OrderListPresenter extends BasePresenter<OrderListView> {
    /**
     * Orders partitioned into groups, rebuilt on every non-empty load; it stays null until the
     * first non-empty result, which displayNoData relies on to decide whether to show the
     * placeholder.
     */
    private GroupableList<Order, OrderGroup> mOrderList;
    //Идентификатор поручения, которое нужно открыть после загрузки списка
    private String preselectedEntityId;
    /**
     * Holds the order-loading and search subscriptions; disposed in freeResources.
     */
    private CompositeDisposable subscription = new CompositeDisposable();
    /**
     * Group name set through setCurrentIdGroup; when non-empty, each load reselects the group with
     * this name, taking precedence over the previously selected group.
     */
    private String mSelectedGroupString = "";


    /**
     * Delegates to the no-arg constructor so event registration still happens; a non-null id makes
     * startDataLoading query the server, and handleOrders opens the matching order once it
     * arrives.
     */
    public OrderListPresenter(String preselectedEntityId) {
        this();
        this.preselectedEntityId = preselectedEntityId;
    }
    public OrderListPresenter(){
        super();

        // Created here and handed to the data manager together with the event handler; disposed in
        // freeResources.
        _subscriptions = new CompositeDisposable();
        MyApp.getApp().getDataManager().registerSubscription(_subscriptions, event -> {
            if (event instanceof EventOrderListUpdate) {
                // The reload is posted to the main looper so the view calls made while loading run
                // on the UI thread.
                new Handler(Looper.getMainLooper()).post(() -> startDataLoading());
            } else if (event instanceof EventLoadPeoples) {
                // People-loaded events re-request orders from the server directly on the
                // callback's thread.
                requestDataFromServer();
            }
        });
    }
    /**
     * Set on the first delivered list, even an empty one; handleError uses it to choose between an
     * error with a retry action and a plain error.
     */
    private volatile boolean mOrdersLoaded = false;

    /**
     * An order matched while no view was attached; setView opens it and clears it so it opens only
     * once.
     */
    private Order mOrderToOpen;

    /**
     * Текущий отбор, найденый пользователем
     */
    private String textSearch = "";

    /**
     * Search suggestions built from the selected group's orders, rebuilt on each load and on
     * selecting a non-fake group, and passed to the view with every list render.
     */
    private List<SearchItem> mHistoryList = new ArrayList<>();

    /**
     * Groups from the latest load; new instances each time, so selection is carried over by name.
     */
    private List<OrderGroup> groups;
    private OrderGroup mSelectedGroup;

    public OrderGroup getmSelectedGroup() {
        return mSelectedGroup;
    }

    @Override
    public void setView(OrderListView view) {
        super.setView(view);

        // We can get request to open one of orders before view created
        // let's handle it when view is created
        if (view != null) {
            // A pending order is opened as soon as a view exists and then cleared so a later
            // setView does not reopen it.
            if (mOrderToOpen != null) {
                onOrderClicked(mOrderToOpen);
                mOrderToOpen = null;
            }
        }
    }

    private CompositeDisposable _subscriptions;

    /**
     * Загружаем данные о Задачах(Orders) через DataManager.
     * Если задано поручение для открытия - запрашиваем данные с сервера.
     */

    public void startDataLoading() {

        // With an order to preselect, the cached stream is skipped and the server is queried.
        if (preselectedEntityId != null) {
            requestDataFromServer();
        } else {
            // parserEntity sees every emission to update the loading state, only data-bearing
            // entities pass the filter, and their listEntity reaches handleOrders; failures go to
            // handleError.
            subscription.add(MyApp.getApp()
                    .getDataManager()
                    .getOrders()
                    .doOnNext((e)->{
                        Log.d("QQQ","entity "+e);
                    })
                    .doOnNext(this::parserEntity)
                    .filter(EntityData::isData)
                    .map(orderEntityData -> orderEntityData.listEntity)
                    .subscribe(this::handleOrders, this::handleError));
        }
    }

    /**
     * Загружаем данные об Задачах(Orders) с сервера
     */
    public void requestDataFromServer() {
        // The loading indicator is shown before the server request starts.
        if (mView != null) {
            mView.setLoading(true);
        }
         subscription.add(MyApp.getApp()
                .getDataManager()
                .getOrdersFromServer()
                 .doOnNext(this::parserEntity)
                 .filter(EntityData::isData)
                 .map(orderEntityData -> orderEntityData.listEntity)
                 .subscribe(this::handleOrders, this::handleError));

    }


    /**
     * Non-data entities only carry a loading flag, which is forwarded to the view; data entities
     * are left to handleOrders.
     */
    private void parserEntity(EntityData<Order> orderEntityData) {
        if (!orderEntityData.isData() && mView != null) {
            mView.setLoading(orderEntityData.isLoading);
        }
    }


    /**
     * Метод принимает список данных, найденых по запросу к БД, либо серверу.
     * Используется для обновления отображения поручений для пользователя.
     * Отображение зависит от выбранной группы.
     */
    private void handleOrders(List<Order> orders) {
        Timber.d("Получил поручения, их: %d", orders.size());
        // Set before the empty check, so after an empty result later errors are shown without the
        // retry action.
        mOrdersLoaded = true;

        // если список с данными пуст - выводим соответствующую заглушку.
        if (orders.size() == 0){
            // Leaves an earlier non-empty list on screen, because displayNoData acts only when
            // mOrderList is null or empty.
            displayNoData();}
        else{
            // Sorted in place by Order's natural ordering before grouping.
            Collections.sort(orders);

            groups = extractPossibleGroups(orders);
            mOrderList = new GroupableList<>(orders, groups);

            // Example: "Overdue" was selected and a reload creates new group objects; the previous
            // name is looked up among them and the new "Overdue" instance becomes selected. A name
            // given through setCurrentIdGroup wins over the previous selection.
            if (!TextUtils.isEmpty(mSelectedGroupString)) {
                for (OrderGroup c : groups) {
                    if (TextUtils.equals(c.getName(),mSelectedGroupString)){
                        mSelectedGroup = c;
                    }
                }
            } else if (mSelectedGroup != null) {
                String previousName = mSelectedGroup.getName();
                // Reset before matching so a group from the old list is not kept when its name is
                // no longer present.
                mSelectedGroup = null;
                for (OrderGroup c : groups) {
                    if (TextUtils.equals(c.getName(), previousName)) {
                        mSelectedGroup = c;
                    }
                }
            }

            if (mView != null) {
                mView.showGroups(mOrderList.getGroups());
            }

            // Falls back to the first group of the grouped list when nothing matched by name.
            if (mSelectedGroup == null && mOrderList != null && mOrderList.getGroups() != null && mOrderList.getGroups().size() >= 1) {
                mSelectedGroup = mOrderList.getGroups().get(0); // Select first
            }

            mHistoryList.clear();
            for (Order c:mSelectedGroup.getItems()){
                mHistoryList.add(getItemSearch(c));
            }

            // An active search replaces normal rendering, and preselected-order handling then
            // waits for a later load with no search text.
            if (!textSearch.isEmpty()){
                showSearchResults(textSearch);
            }
            else {
                List<OrderListItemViewModel> orderModels = createOrderList(mSelectedGroup);
                prepareAndShowTasksInList(orderModels);

                // Open a requested entity
                if (preselectedEntityId != null) {
                    // Searches all loaded orders, not only the selected group; the id is cleared
                    // after a match so later reloads do not reopen it, while an unmatched id keeps
                    // startDataLoading going to the server.
                    for (Order order : orders) {
                        if (order.getId().equals(preselectedEntityId)) {
                            if (mView != null) {
                                onOrderClicked(order);
                            } else {
                                mOrderToOpen = order;
                            }

                            preselectedEntityId = null;
                            break;
                        }
                    }

                }
            }


        }
    }

    /**
     * Метод отображающий ошибки.
     * Если поручения ещё не были загружены - выводим ошибку с возможностью повторить запрос.
     * В противном случае выводим только ошибку.
     *
     * @param e ошибка
     */
    private void handleError(final Throwable e) {
        Utils.logException(OrderListPresenter.class, e);

        // The retry action re-requests from the server only while no list has been delivered yet.
        if (!mOrdersLoaded) {
            if (mView != null) {
                mView.showError(Utils.getErrorMessageThrowable(e), (v) -> {
                    requestDataFromServer();
                });
            }
        } else {
            if (mView != null) {
                mView.showError(Utils.getErrorMessageThrowable(e));
            }
        }

    }


    /**
     * Метод отображающий сообщение "Нет данных"
     * Если ранее список поручений был пустым - отображем данное сообщение и кнопку :
     * "обновить"
     */
    private void displayNoData() {
        if (mOrderList == null || mOrderList.isEmpty()) {
            if (mView != null) {
                // The refresh action reloads through startDataLoading, so a preselected id still
                // routes to the server.
                mView.displayNoData(false, (v) -> {
                            startDataLoading();
                        }, MyApp.getApp().getString(R.string.order_list_no_orders)
                );
            }
        }

    }

    private void prepareAndShowTasksInList(List<OrderListItemViewModel> orderModels) {
        // Rows of UNSYNCRONIZED orders are hidden unless the selected group is the outgoing group,
        // matched by its localized name. Example: an unsynced order shows in the outgoing group
        // but not in the all-orders group.
        if (!TextUtils.equals(mSelectedGroup.getName(),
                MyApp.getApp().getString(R.string.order_list_group_status_outgoing))) {
            removeOutputOrdersFromList(orderModels);
        }

        // Если список пустой - выводим сообщение что данных нет.
        if (orderModels == null || orderModels.size() == 0) {
            if (mView != null) {
                mView.displayOrders(orderModels);
            }
            if (mView != null) {
                mView.setHistoryOrders(mHistoryList);
            }
            if (mView != null) {
                mView.showNoDataPlaceholder(true);
            }

        } else {
            //Если данные присутствуют - получаем их.
            if (mView != null) {
                mView.showNoDataPlaceholder(false);
            }
            if (mView != null) {
                mView.displayOrders(orderModels);
            }
            if (mView != null) {
                mView.setHistoryOrders(mHistoryList);
            }
            if (mView != null) {
                mView.hideError();
            }
        }
    }


    /**
     * Removes in place through the iterator, so the caller's list is changed.
     */
    private void removeOutputOrdersFromList(List<OrderListItemViewModel> orderModels) {
        for (Iterator<OrderListItemViewModel> iterator = orderModels.iterator();
             iterator.hasNext(); ) {
            OrderListItemViewModel orderModel = iterator.next();
            if (orderModel.getOrder().getStatus() == OrderStatus.UNSYNCRONIZED) {
                iterator.remove();
            }
        }
    }

    /**
     * The first row of each group is flagged as a header, and every row carries the group name and
     * color. Example: a group with three orders gives rows flagged true, false, false; an empty
     * group adds no rows and so no header.
     */
    private List<OrderListItemViewModel> createOrderList(List<OrderGroup> groups) {
        List<OrderListItemViewModel> orderModels = new ArrayList<>();

        for (OrderGroup group : groups) {
            boolean isFirstInGroup = true;
            for (Order item : mOrderList.getItemsForGroup(group)) {
                OrderListItemViewModel orderModel = new OrderListItemViewModel();
                orderModel.setIsHeader(isFirstInGroup);
                orderModel.setHeaderTitle(group.getName());
                orderModel.setOrder(item);
                orderModel.setColorRes(group.getColor());
                orderModels.add(orderModel);
                isFirstInGroup = false;
            }
        }

        return orderModels;
    }

    private List<OrderListItemViewModel> createOrderList(OrderGroup group) {
        List<OrderGroup> orderGroup = new ArrayList<OrderGroup>();
        orderGroup.add(group);

        return createOrderList(orderGroup);
    }

    /**
     * Stops both loading and event subscriptions; an exception from unregistering on the bus is
     * printed and swallowed so cleanup still finishes.
     */
    @Override
    public void freeResources() {
        super.freeResources();

        if (subscription != null){
            subscription.dispose();
        }

        if (_subscriptions != null) {
            _subscriptions.dispose();
        }
        try {
            MyApp.getApp().getDataManager().getBus().unregister(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds seven groups in a fixed order: the fake all-orders group first, then check, in work,
     * important, overdue, completed and outgoing. Membership comes from Order.isInState, so one
     * order can belong to several groups.
     */
    private List<OrderGroup> extractPossibleGroups(List<Order> orders) {
        List<OrderGroup> resultOrderGroups = new ArrayList<>();

        // The fake group is built with a name only, and applyGroupFilter treats it differently
        // from the others.
        OrderGroup.FakeOrderGroup allTasksGroup = new OrderGroup
            .FakeOrderGroup (MyApp.getApp().getString(R.string.order_list_group_status_fake)) {
            @Override
            public boolean isItemBelongsToMe(Order item) {
                return item.isInState(OrderState.ALL);
            }


        };

        resultOrderGroups.add(allTasksGroup);

        // Создаем группы
        OrderGroup checkTasksGroup = new OrderGroup(
                MyApp.getApp().getString(R.string.order_list_group_status_check), R.color.primary_dark) {
            @Override
            public boolean isItemBelongsToMe(Order item) {
                return item.isInState(OrderState.TO_CHECK);
            }

        };
        resultOrderGroups.add(checkTasksGroup);
        OrderGroup inWorkTasksGroup = new OrderGroup(
                MyApp.getApp().getString(R.string.order_list_group_status_in_work), R.color.primary) {
            @Override
            public boolean isItemBelongsToMe(Order item) {
                return item.isInState(OrderState.OPEN);
            }

        };
        resultOrderGroups.add(inWorkTasksGroup);
        OrderGroup importantTasksGroup = new OrderGroup(
                MyApp.getApp().getString(R.string.order_list_group_status_important),
                R.color.dialog_orange_background) {

            @Override
            public boolean isItemBelongsToMe(Order item) {
                // An important order that has ended belongs to the completed group and not here.
                return item.isInState(OrderState.IMPORTANT) && !item.isInState(OrderState.ENDED);
            }

        };
        resultOrderGroups.add(importantTasksGroup);
        OrderGroup expiredTasksGroup = new OrderGroup(
                MyApp.getApp().getString(R.string.order_list_group_status_overdue),
                R.color.chart_red) {

            @Override
            public boolean isItemBelongsToMe(Order item) {
                return item.isInState(OrderState.OVERDUE);
            }

        };
        resultOrderGroups.add(expiredTasksGroup);
        OrderGroup completedTasksGroup = new OrderGroup(
                MyApp.getApp().getString(R.string.order_list_group_status_completed),
                R.color.primary) {

            @Override
            public boolean isItemBelongsToMe(Order item) {
                return item.isInState(OrderState.ENDED);
            }

        };
        resultOrderGroups.add(completedTasksGroup);
        OrderGroup outgoingTaskGroup = new OrderGroup(
                MyApp.getApp().getString(R.string.order_list_group_status_outgoing),
                R.color.green) {

            @Override
            public boolean isItemBelongsToMe(Order item) {
                return item.isInState(OrderState.UNSYNCRONIZED);
            }

        };
        resultOrderGroups.add(outgoingTaskGroup);


        return resultOrderGroups;
    }


    public void addOrderClicked() {
        mView.openOrderCreation();
    }

    /**
     * Selecting the fake group keeps the current suggestion list, while any other group rebuilds
     * it from its own items; with an active search, results are shown instead and
     * showSearchResults clears the loading state itself.
     */
    public void applyGroupFilter(OrderGroup orderGroup) {
        if (orderGroup instanceof OrderGroup.FakeOrderGroup) {
            mSelectedGroup = orderGroup;
            if (!textSearch.isEmpty()){
                showSearchResults(textSearch);
                return;
            }
            else{
                prepareAndShowTasksInList(createOrderList(mSelectedGroup));
            }


        } else {
            mSelectedGroup = orderGroup;
            mHistoryList.clear();
            for (Order c:mSelectedGroup.getItems()){
                mHistoryList.add(getItemSearch(c));
            }
            if (!textSearch.isEmpty()){
                showSearchResults(textSearch);
                return;
            }
            else{

                prepareAndShowTasksInList(createOrderList(orderGroup));
            }

        }
        if (mView != null) {
            mView.setLoading(false);
        }
    }

    public void searchFilter(String nameSearch,String idType){

    }

    /**
     * Stores the query lower-cased, filters the selected group's items on an io thread by
     * substring match against getStringSearch, then builds rows on the main thread with the same
     * header rule as createOrderList. Example: "Report" becomes "report" and matches a title
     * "Monthly report". With no selected group, only the query is stored.
     */
    public void showSearchResults(String newText) {
        textSearch = newText.toLowerCase();
        if(mSelectedGroup !=null) {
            subscription.add(Observable.fromIterable(mSelectedGroup.getItems())
                    .subscribeOn(Schedulers.io())
                    .filter(c-> {
                        String search = getStringSearch(c).toLowerCase();
                        return search.contains(textSearch);
                    })
                    .toList()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(list -> {
                        List<OrderListItemViewModel> orderModels = new ArrayList<>();
                        OrderListItemViewModel orderModel;
                        boolean isFirstInGroup = true;
                        for (Order item : list) {
                            orderModel = new OrderListItemViewModel();
                            orderModel.setIsHeader(isFirstInGroup);
                            orderModel.setHeaderTitle(mSelectedGroup.getName());
                            orderModel.setOrder(item);
                            orderModel.setColorRes(mSelectedGroup.getColor());
                            orderModels.add(orderModel);
                            isFirstInGroup = false;
                        }
                        // Results go through prepareAndShowTasksInList so the unsynced-order rule
                        // and the empty placeholder apply to search results too.
                        prepareAndShowTasksInList(orderModels);
                        if (mView!=null) {
                            mView.setLoading(false);
                        }

                    }));
        }
        }


    /**
     * Takes effect on the next handleOrders call.
     */
    public void setCurrentIdGroup(String s) {
        mSelectedGroupString = s;
    }


    private SearchItem getItemSearch(Order item) {
        // The suggestion uses the order's searchable text, an empty second field, and the order
        // id.
        return new SearchItem(getStringSearch(item),"",item.getId());
    }

    /**
     * Joins title, description, order number, creation date and deadline, then ", name" for each
     * assignee and auditor with a person. The times are multiplied by 1000 before formatting,
     * treating them as seconds and passing milliseconds. Example: two named assignees add ", A, B"
     * to the end.
     */
    private String getStringSearch(Order item){
        String listCurators = "";
        String res = "";
        for (OrderAssignee assignee: item.getAssignees()){
            if (assignee.getPerson()!=null){
                listCurators += ", " + assignee.getPerson().getName();
            }
        }
        for (OrderAuditor assignee: item.getAuditors()){
            if (assignee.getPerson()!=null){
                listCurators += ", " + assignee.getPerson().getName();
            }
        }
        res = item.getTitle() + " " + item.getDescription() + " " + item.getOrderNumber()+ " "+
                Utils.formatDateForListSimple(item.getCreatedAt()*1000)+" "+Utils.formatDateForListSimple(item.getDeadline()*1000)+
                " "+listCurators;
        return res;
    }



    /**
     * Used by setView and handleOrders to open an order once a view is present.
     */
    public void onOrderClicked(Order data) {
        mView.openOrder(data);
    }
}
