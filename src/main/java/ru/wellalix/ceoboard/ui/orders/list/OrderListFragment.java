/*
 * Shows the order list and its search mode, acting as the view for OrderListPresenter. onCreate
 * builds the presenter and both adapters; onViewCreated wires the views, then attaches the view
 * and starts loading. The presenter calls back with groups, orders and history, and orders reach
 * the adapter only when the progress indicator ends. Submitting a query in normal mode opens a new
 * instance of this fragment whose arguments carry SEARCH_TEXT. That instance runs in search mode,
 * with refresh and the group spinner off.
 */
package ru.wellalix.ceoboard.ui.orders.list;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lapism.searchview.adapter.SearchAdapter;
import com.lapism.searchview.adapter.SearchItem;
import com.lapism.searchview.view.SearchView;

import java.util.ArrayList;
import java.util.List;

import ru.wellalix.ceoboard.MainActivity;
import ru.wellalix.ceoboard.R;
import ru.wellalix.ceoboard.models.entity.orders.Order;
import ru.wellalix.ceoboard.ui.ToolbarSpinnerSupporter;
import ru.wellalix.ceoboard.ui.abstracts.BaseFragment;
import ru.wellalix.ceoboard.ui.abstracts.ProgressDeterminate;
import ru.wellalix.ceoboard.ui.abstracts.UiUtils;
import ru.wellalix.ceoboard.ui.abstracts.adapters.BaseAdapter;
import ru.wellalix.ceoboard.ui.abstracts.navigation.FragmentNavigator;
import ru.wellalix.ceoboard.ui.abstracts.navigation.FragmentType;
import ru.wellalix.ceoboard.ui.orders.creation.OrderCreateFragment;
import ru.wellalix.ceoboard.ui.orders.info.OrderInfoMainFragment;
import ru.wellalix.ceoboard.ui.orders.list.spinner.OrderGroup;
import ru.wellalix.ceoboard.ui.widget.filter.FilterAdapter;
import ru.wellalix.ceoboard.ui.widget.filter.FilterItem;
import ru.wellalix.ceoboard.ui.widget.filter.FilterView;

/**
 * Фрагмент с листом заказов
 */
public class OrderListFragment extends BaseFragment
        implements OrderListView, ToolbarSpinnerSupporter<Order>,
        BaseAdapter.OnItemClickListener<FilterItem>,
        SearchView.OnQueryTextListener {

    /**
     * Set only when the arguments contain SEARCH_TEXT. It switches titles, placeholders, spinner
     * availability and query handling to search behaviour.
     */
    private boolean isSearchMode = false;

    private FilterAdapter spinnerAdapter;
    private OrderListPresenter presenter;
    private OrderListAdapter orderListAdapter;
    private FilterView filterView;
    private SearchAdapter searchAdapter;

    private RecyclerView orderList;
    /**
     * Latest orders from displayOrders, held until showListToDisplay passes them to the adapter.
     */
    private List<OrderListItemViewModel> orderModels;

    private SwipeRefreshLayout mSwipeRefreshLayout;
    private TextView searchResultsSize;
    private FloatingActionButton floatingActionButton;
    private List<SearchItem> suggestionsList;

    private Toolbar toolbar;
    /**
     * Keys written by onQueryTextSubmit into the new fragment's bundle and read back in
     * onViewCreated, onResume and later submits.
     */
    private final static String SEARCH_TEXT = "SEARCH_TEXT";
    private final static String ID_GROUP_VALUE = "ID_GROUP_VALUE";
    private final static String SEARCH_TITLE = "SEARCH_TITLE";

    /**
     * suggestionsList is the same list object that setHistoryOrders later refills in place, so
     * history reaches the search adapter without rebuilding it.
     */
    private void initSearch() {
        searchView.hide(false);
        searchView.setOnQueryTextListener(this);
        suggestionsList = new ArrayList<>();
        suggestionsList.clear();
        List<SearchItem> mResultsList = new ArrayList<>();

        searchAdapter = new SearchAdapter(getActivity(), mResultsList, suggestionsList, 5);

        // Picking a suggestion copies its text into the query and, in search mode, reruns the
        // search. Every order in the selected group whose id equals the suggestion's id type is
        // then passed to onListItemClick.
        searchAdapter.setOnItemClickListener((view, position) -> {
            searchView.hide(false);
            searchView.setTextQuery(
                    searchAdapter.getItemByPosition(position).getText().toString());

            if (isSearchMode) {
                presenter.showSearchResults(searchAdapter.getItemByPosition(position).getText().toString());
            }

            for (Order c : presenter.getmSelectedGroup().getItems()) {
                if (TextUtils.equals(c.getId(), searchAdapter.getItemByPosition(position).getIdType())) {
                    onListItemClick(c, 0);
                }
            }
        });

        searchView.setAdapter(searchAdapter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The instance is retained across configuration changes, so the presenter and adapters
        // built here survive them, and onCreate does not run again for a retained instance.
        setRetainInstance(true);
        setHasOptionsMenu(true);

        // With ARG_PRESELECTED_ID in the arguments, the presenter is built with that id; otherwise
        // it is built with no arguments.
        if (getArguments() != null && getArguments().containsKey("ARG_PRESELECTED_ID")) {
            presenter = new OrderListPresenter(
                    getArguments().getString("ARG_PRESELECTED_ID")
            );
        } else {
            presenter = new OrderListPresenter();
        }

        orderListAdapter = new OrderListAdapter((order, position) -> {
            onListItemClick(order, position);
        });

        spinnerAdapter = new FilterAdapter(this, getContext());
    }

    /**
     * Clicks go to the presenter instead of opening the order directly; the position is not used.
     */
    private void onListItemClick(Order data, int position) {
        presenter.onOrderClicked(data);
    }

    @Override
    public void openOrder(Order data) {
        // The order's importance and id are passed under these exact keys. The cast requires the
        // host activity to implement FragmentNavigator.
        Bundle arguments = new Bundle();
        arguments.putSerializable("IMPORTANCE", data.getImportance());
        arguments.putString("ORDER ID !@#%FD", data.getId());
        FragmentNavigator navigator = (FragmentNavigator) getActivity();
        navigator.replaceFragment(OrderInfoMainFragment.class, arguments, FragmentType.INFO);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_order_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh);
        orderList = (RecyclerView) view.findViewById(R.id.list);
        // The filter spinner and toolbar belong to the activity layout, so they are looked up
        // through getActivity rather than the fragment view.
        filterView = (FilterView) getActivity().findViewById(R.id.spinnerContainer);
        RelativeLayout searchResults = (RelativeLayout) view.findViewById(R.id.fragment_people_list_search_results);
        searchResultsSize = (TextView) view.findViewById(R.id.fragment_people_list_search_results_quantity);
        toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);

        toolbar.setTitle("");

        orderList.setAdapter(orderListAdapter);

        orderList.setLayoutManager(new LinearLayoutManager(getContext()));

        mSwipeRefreshLayout.setColorSchemeResources(
                R.color.primary,
                R.color.primary,
                R.color.primary,
                R.color.primary
        );

        // The swipe indicator is hidden at once; progress during the reload is shown through
        // setLoading instead.
        mSwipeRefreshLayout.setOnRefreshListener(() -> {
            mSwipeRefreshLayout.setRefreshing(false);
            presenter.requestDataFromServer();
        });

        floatingActionButton = (FloatingActionButton) view.findViewById(R.id.fab);
        floatingActionButton.setOnClickListener(v -> presenter.addOrderClicked());

        // Tints the button on press and switches tint when the finger leaves its bounds. Release
        // inside the bounds calls performClick, which runs the click listener set above. Because
        // every event is consumed by returning true, the click happens only through performClick.
        floatingActionButton.setOnTouchListener(new View.OnTouchListener() {
            private Rect rect;

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    // The bounds are in parent coordinates while event x/y are relative to the
                    // view, so the checks below add left and top to them; later events rely on the
                    // rect stored here.
                    rect = new Rect(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
                    floatingActionButton.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#E4382B")));
                    floatingActionButton.setRippleColor(Color.parseColor("#E4382B"));
                }

                if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
                    if (!rect.contains(view.getLeft() + (int) motionEvent.getX(), view.getTop() + (int) motionEvent.getY())) {
                        floatingActionButton.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#ff9800")));
                        floatingActionButton.setRippleColor(Color.parseColor("#ff9800"));
                    }
                }

                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    if (rect.contains(view.getLeft() + (int) motionEvent.getX(), view.getTop() + (int) motionEvent.getY())) {
                        floatingActionButton.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#ff9800")));
                        // запускаем событие нажатие на кнопку +
                        view.performClick();
                    }
                }
                return true;
            }
        });
        orderList.addOnScrollListener(UiUtils.getFabHider(floatingActionButton, 0));

        setupSearchInActivity();

        // Search mode is entered only when SEARCH_TEXT is present; the query is put into the
        // search view and the results header is shown.
        if (getArguments() != null && getArguments().getString(SEARCH_TEXT) != null) {
            isSearchMode = true;
            searchResults.setVisibility(View.VISIBLE);
            searchView.setTextQuery(getArguments().getString(SEARCH_TEXT, ""));

            /*
                Запрет на обновление при поиске
             */
            mSwipeRefreshLayout.setEnabled(false);
        }

        initSearch();

        // Group and query come from the bundle written by onQueryTextSubmit, and both are set
        // before the view is attached and loading starts.
        if (isSearchMode) {
            presenter.setCurrentIdGroup(getArguments().getString(ID_GROUP_VALUE, ""));

            presenter.showSearchResults(getArguments().getString(SEARCH_TEXT, ""));
        }

        // The view is attached only after the search state is prepared; results then arrive
        // through the OrderListView callbacks.
        presenter.setView(this);
        presenter.startDataLoading();

        mSwipeRefreshLayout.setBackgroundColor(getResources().getColor(R.color.white));
        setColorStatusBar(getResources().getColor(R.color.transparent_full));
    }

    @Override
    public void onResume() {
        super.onResume();

        // In normal mode the title follows the selected filter, or the default title when nothing
        // is selected. In search mode it is the group name stored under ID_GROUP_VALUE.
        if (!isSearchMode) {
            FilterItem item = spinnerAdapter.getSelectedItem();
            if (item == null) {
                getActivity().setTitle(getString(R.string.order_list_default_title));
            } else {
                getActivity().setTitle(item.getName());
            }
        } else {
            getActivity().setTitle(getArguments().getString(ID_GROUP_VALUE, ""));
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu goes into the activity toolbar rather than the passed Menu, and clearing first
        // keeps items from piling up when the menu is recreated. Search results drop the search
        // action.
        toolbar.getMenu().clear();
        toolbar.inflateMenu(R.menu.menu);

        if (getArguments() != null &&
                getArguments().getBoolean("IS_SEARCH_RESULT", false)) {
            toolbar.getMenu().removeItem(R.id.action_search);
        }

        toolbar.setOnMenuItemClickListener(item -> {
            boolean handled = true;

            switch (item.getItemId()) {
                case R.id.action_search:
                    // The filter view is hidden before the search view is shown.
                    filterView.hide(false);
                    searchView.show(true);
                    break;
                default:
                    handled = false;
            }

            return handled;
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Because the instance is retained, this runs when the fragment is really destroyed, not
        // on configuration changes.
        presenter.freeResources();
    }

    @Override
    public void setLoading(boolean loading) {
        ProgressBar progressBar = (ProgressBar) getActivity().
                findViewById(R.id.progress_bar_activity);

        // One ProgressDeterminate is created lazily. Its end callback calls showListToDisplay, so
        // the orders stored by displayOrders are shown only when a progress run ends.
        if (progressDeterminate == null) {
            progressDeterminate = new ProgressDeterminate();
            progressDeterminate.setOnEndProgressListener(() -> {
                showListToDisplay();
            });
        }
        mSwipeRefreshLayout.setRefreshing(false);
        progressDeterminate.startOrUpdate(loading, progressBar);
    }

    private void showListToDisplay() {
        // Before the first displayOrders nothing is stored, so the adapter keeps its current list;
        // otherwise the results count and the list are both updated.
        if (orderModels != null) {
            searchResultsSize.setText(String.valueOf(orderModels.size()));
            orderListAdapter.setList(orderModels);
        }
    }

    @Override
    public void openOrderCreation() {
        ((FragmentNavigator) getActivity()).replaceFragment(OrderCreateFragment.class, null, FragmentType.CENTER);
    }

    @Override
    public FilterAdapter getAdapter() {
        // The listener is reattached each time the adapter is requested, so item clicks reach this
        // fragment's onItemClick.
        spinnerAdapter.setListener(this);
        return spinnerAdapter;
    }

    @Override
    public boolean isSpinnerEnabled() {
        // The group spinner is offered only outside search mode.
        return !isSearchMode;
    }

    @Override
    public boolean isSpinnerFullscreen() {
        return false;
    }

    @Override
    public void setSpinnerEnabled(boolean enabled) {
    }

    @Override
    public void onItemClick(FilterItem data, int position) {
        getActivity().setTitle(data.getName());
        // The user data is the OrderGroup attached in showGroups, so the cast holds for items
        // built there.
        presenter.applyGroupFilter((OrderGroup) data.getUserData());
    }

    @Override
    public void showGroups(List<OrderGroup> groups) {
        // Each group becomes a FilterItem with its name, count and new flag, and carries the group
        // itself as user data for onItemClick.
        List<FilterItem> filterItems = new ArrayList<>();

        for (OrderGroup group : groups) {
            FilterItem newItem = new FilterItem(group.getName());
            newItem.setCount(group.getCount());
            newItem.setUserData(group);
            newItem.setIsNew(group.isNew());
            filterItems.add(newItem);
        }

        spinnerAdapter.setList(filterItems);
    }

    @Override
    public void displayOrders(List<OrderListItemViewModel> orderModels) {
        // Only stores the list; it reaches the adapter when setLoading's progress run ends.
        this.orderModels = orderModels;
    }

    @Override
    public void showNoDataPlaceholder(boolean isShow) {
        // The placeholder text depends on the mode, and the list is hidden while it is shown.
        if (isShow) {
            if (!isSearchMode) {
                displayNoData(false, null, getString(R.string.order_list_no_orders));
            } else {
                displayNoData(false, null, getString(R.string.order_list_orders_not_found));
            }
            orderList.setVisibility(View.GONE);
        } else {
            hideError();
            orderList.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setHistoryOrders(List<SearchItem> mHistoryList) {
        // Updated in place because searchAdapter holds this same list object.
        suggestionsList.clear();
        suggestionsList.addAll(mHistoryList);
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // In search mode the query reruns here and is stored in the arguments, so a recreated view
        // reads the latest query in onViewCreated. In normal mode a new search fragment opens only
        // when both a filter item and a presenter group are selected.
        if (isSearchMode) {
            searchView.hide(true);
            presenter.showSearchResults(query);
            getArguments().putString(SEARCH_TEXT, query);
        } else {
            if (spinnerAdapter.getSelectedItem() != null && presenter.getmSelectedGroup() != null) {
                searchView.hide(false);
                Bundle bundle = new Bundle();
                bundle.putString(SEARCH_TEXT, query);
                bundle.putString(SEARCH_TITLE, spinnerAdapter.getSelectedItem().getName());
                bundle.putString(ID_GROUP_VALUE, presenter.getmSelectedGroup().getName());
                bundle.putBoolean("ADD_TO_STACK", true);
                bundle.putBoolean("IS_SEARCH_RESULT", true);

                ((MainActivity) getActivity()).replaceFragment(OrderListFragment.class, bundle, FragmentType.LIST);
            }
        }
        // Returning false leaves the query event to the search view's own handling.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Clearing the query reruns the search with empty text; other edits wait for a submit.
        if (newText.isEmpty()) {
            presenter.showSearchResults(newText);
        }
        return false;
    }
}
