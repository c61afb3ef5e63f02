/*
 * Shows the notification list screen and acts as the view for NotificationListPresenter. The
 * presenter delivers notifications, groups and created items, which are only stored until the
 * progress helper reports the end of loading; they are then pushed into the list adapter and the
 * toolbar filter adapter. The toolbar filter picks which subset the list shows and which menu
 * appears, the search view filters the list, and the floating button starts creating a
 * notification. Submitting a search outside search mode opens a fresh instance of this fragment
 * whose arguments carry the query, filter position and group id; that instance runs in search mode
 * with the filter and pull-to-refresh turned off.
 */
package ru.wellalix.ceoboard.ui.notifications;

import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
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
import ru.wellalix.ceoboard.models.entity.Notification;
import ru.wellalix.ceoboard.models.entity.NotificationCreate;
import ru.wellalix.ceoboard.models.entity.NotificationGroup;
import ru.wellalix.ceoboard.ui.ToolbarSpinnerSupporter;
import ru.wellalix.ceoboard.ui.abstracts.BaseFragment;
import ru.wellalix.ceoboard.ui.abstracts.ProgressDeterminate;
import ru.wellalix.ceoboard.ui.abstracts.UiUtils;
import ru.wellalix.ceoboard.ui.abstracts.navigation.FragmentNavigator;
import ru.wellalix.ceoboard.ui.abstracts.navigation.FragmentType;
import ru.wellalix.ceoboard.ui.notifications.create.NotificationCreateFragment;
import ru.wellalix.ceoboard.ui.notifications.info.NotificationInfoFragment;
import ru.wellalix.ceoboard.ui.widget.dialogs.AlertDialogFragment;
import ru.wellalix.ceoboard.ui.widget.filter.FilterAdapter;
import ru.wellalix.ceoboard.ui.widget.filter.FilterItem;
import ru.wellalix.ceoboard.ui.widget.filter.FilterView;

public class NotificationListFragment extends BaseFragment implements NotificationView, ToolbarSpinnerSupporter<String>, SearchView.OnQueryTextListener, NotificationsAdapter.ShowPlaceholderInterface {
    private RecyclerView mNotificationList;
    private FloatingActionButton mFab;
    /**
     * Stored by showNotifications and only handed to the adapters by showListToDisplay; the two
     * lists below are kept the same way.
     */
    private List<Notification> notifications;
    private List<NotificationCreate> notificationCreated;
    private List<NotificationGroup> notificationGroup;
    private NotificationListPresenter mPresenter;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private NotificationsAdapter mAdapter;
    private SpinnerAdapterNew mSpinnerAdapter;
    private Toolbar mToolbar;

    private FilterView filterView;
    /**
     * Argument keys for the search-result instance. onQueryTextSubmit writes two of them as
     * literal strings, which must keep the same text as SEARCH_TEXT and SEARCH_TITLE.
     */
    private static final String SELECTED_VALUE_SPINNER="SELECTED_VALUE_SPINNER";
    private static final String ID_GROUP_VALUE="ID_GROUP_VALUE";
    private static final String SEARCH_TEXT = "SEARCH_TEXT";
    private static final String SEARCH_TITLE = "SEARCH_TITLE";
    private int mTheme = 5;
    private RelativeLayout fragment_people_list_search_results;
    private TextView viewResult;
    private SearchAdapter mSearchAdapter;
    private List<SearchItem> mSuggestionsList;
    private AlertDialog ad;
    /**
     * Title shown by onResume: the search title from the arguments, or else the label or group
     * title chosen last in onSpinnerItemClick; null means the first filter label.
     */
    private String title;
    /**
     * Picks which toolbar menu onCreateOptionsMenu inflates; onSpinnerItemClick sets it to false
     * only for the outbox position 3.
     */
    private boolean isShowDeleteMenuItem=true;
    /**
     * True only while this instance was opened with a SEARCH_TEXT argument; set in onViewCreated
     * and cleared in onDestroyView.
     */
    private boolean isSearchMode = false;
    /**
     * Filter position last clicked, passed on to the search-result instance so it starts with the
     * same filter.
     */
    private int mSelectedFilter = 0;


    /**
     * Wires the search view to this fragment and to a suggestion adapter that starts with no
     * results and an empty suggestion list. It then asks the presenter for the search data that
     * setListHistory later copies into that list.
     */
    private void initSearch() {
        searchView.setOnQueryTextListener(this);
        mSuggestionsList = new ArrayList<>();
        mSuggestionsList.clear();
        List<SearchItem> mResultsList = new ArrayList<>();
        mSearchAdapter = new SearchAdapter(getActivity(), mResultsList, mSuggestionsList, mTheme);
        // Choosing a suggestion fills the query with its text and filters the list in place when
        // already in search mode. It then opens every loaded notification whose id equals the
        // suggestion's getIdType value.
        mSearchAdapter.setOnItemClickListener((view, position) -> {
            searchView.hide(false);
            searchView.setTextQuery(mSearchAdapter.getItemByPosition(position).getText().toString());
            if (isSearchMode) {
                mAdapter.showSearchResults(mSearchAdapter.getItemByPosition(position).getText().toString());
            }
            if (mAdapter!=null){
                for (Notification c:mAdapter.getList()){
                    if (TextUtils.equals(c.getId(), mSearchAdapter.getItemByPosition(position).getIdType())){
                        onListItemClicked(c, 0);
                    }
                }
            }

        });
        searchView.setAdapter(mSearchAdapter);
        mPresenter.getSearchData();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With setRetainInstance(true) this runs once per instance, so the presenter and both
        // adapters made here outlive view recreation, and onViewCreated reattaches them to the new
        // views.
        setRetainInstance(true);
        setHasOptionsMenu(true);

        Bundle args = getArguments();
        // An ARG_PRESELECTED_ID argument is passed to the presenter constructor; otherwise the
        // presenter is built without one.
        if (args != null && args.containsKey("ARG_PRESELECTED_ID")) {
            mPresenter = new NotificationListPresenter(args.getString("ARG_PRESELECTED_ID"));
        } else {
            mPresenter = new NotificationListPresenter();
        }

        // Row taps and read taps both go to the presenter; this fragment also serves as the
        // adapter's placeholder callback.
        mAdapter = new NotificationsAdapter(this::onListItemClicked, this::onReadClicked, this);
        mSpinnerAdapter = new SpinnerAdapterNew(this::onSpinnerItemClick);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Uses the activity toolbar found in onViewCreated rather than the menu passed in, so
        // nothing is built until that lookup has run. Clearing first keeps a second copy of the
        // items from being added.
        if (mToolbar != null) {
            mToolbar.getMenu().clear();
            if (isShowDeleteMenuItem){
                mToolbar.inflateMenu(R.menu.menu_notification);}
               else {mToolbar.inflateMenu(R.menu.menu_notification_without_delete);}
            // A search-result instance, marked by IS_SEARCH_RESULT in onQueryTextSubmit, loses its
            // search action.
            if (getArguments() != null && getArguments().getBoolean("IS_SEARCH_RESULT", false)){
                mToolbar.getMenu().removeItem(R.id.action_search);
            }
            mToolbar.setOnMenuItemClickListener(item -> {
                boolean result = true;
                switch (item.getItemId()) {
                    case R.id.action_search:
                        // The filter view is hidden before the search view opens, so the two do
                        // not show at once.
                        filterView.hide(false);
                        searchView.show(true);
                        break;
                    case R.id.delete_all: {
                        // Both delete actions call the presenter only from the dialog's confirm
                        // button, and cancel does nothing. delete_all passes true and delete_old
                        // passes false.
                        AlertDialog.Builder builderAll =
                                new AlertDialog.Builder(getContext());
                        builderAll.setMessage(getString(R.string.notification_list_delete_all_dialog_message));
                        builderAll.setPositiveButton(getString(R.string.notification_list_delete_dialog_btn_ok),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        mPresenter.deleteNotification(true);
                                    }
                                });
                        builderAll.setNegativeButton(getString(R.string.notification_list_delete_dialog_btn_cancel),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                });
                        builderAll.setCancelable(true);
                        // The builder is shown through a dialog fragment on the activity's
                        // fragment manager, each action under its own tag, rather than shown
                        // directly.
                        AlertDialogFragment alertDialogFragmentAll = AlertDialogFragment.newInstance();
                        alertDialogFragmentAll.setBuilder(builderAll);
                        alertDialogFragmentAll.show(getActivity().getSupportFragmentManager(), "DeleteAllFragment");
                    }
                    break;
                    case R.id.delete_old: {
                        AlertDialog.Builder builderOld =
                                new AlertDialog.Builder(getContext());
                        builderOld.setMessage(getString(R.string.notification_list_delete_dialog_message));
                        builderOld.setPositiveButton(getString(R.string.notification_list_delete_dialog_btn_ok),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        mPresenter.deleteNotification(false);
                                    }
                                });
                        builderOld.setNegativeButton(getString(R.string.notification_list_delete_dialog_btn_cancel),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                });
                        builderOld.setCancelable(true);
                        AlertDialogFragment alertDialogFragmentOld = AlertDialogFragment.newInstance();
                        alertDialogFragmentOld.setBuilder(builderOld);
                        alertDialogFragmentOld.show(getActivity().getSupportFragmentManager(), "DeleteOldFragment");
                    }
                    break;
                    default:
                        // Unhandled items return false, leaving the click to other handlers.
                        result = false;
                        break;
                }
                return result;
            });
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_notification_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mNotificationList = (RecyclerView) view.findViewById(R.id.list);
        mNotificationList.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter was made in onCreate, so a recreated view shows the list it already holds.
        mNotificationList.setAdapter(mAdapter);

        fragment_people_list_search_results = (RelativeLayout) view.findViewById(R.id.fragment_people_list_search_results);
        viewResult = (TextView) view.findViewById(R.id.fragment_people_list_search_results_quantity);
        // Handed to the adapter; this view sits in the search-results bar that only search mode
        // makes visible.
        mAdapter.setViewResult(viewResult);

        // The toolbar and the filter view belong to the activity layout, not to this fragment's
        // view.
        mToolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        filterView = (FilterView) getActivity().findViewById(R.id.spinnerContainer);

        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.primary, R.color.primary, R.color.primary, R.color.primary);
        // Pull-to-refresh reloads with getData(true), while the first load below passes false.
        mSwipeRefreshLayout.setOnRefreshListener(() -> mPresenter.getData(true));

        setupSearchInActivity();

        // A SEARCH_TEXT argument puts this instance in search mode: the results bar shows, the
        // query is prefilled and pull-to-refresh is turned off.
        if (getArguments() != null && getArguments().getString(SEARCH_TEXT)!=null) {
            isSearchMode=true;
            fragment_people_list_search_results.setVisibility(View.VISIBLE);
            searchView.setTextQuery(getArguments().getString(SEARCH_TEXT, ""));
            title = getArguments().getString(SEARCH_TITLE);
            mSwipeRefreshLayout.setEnabled(false);
        }

        // Runs after setupSearchInActivity and sets the query listener and the suggestion adapter
        // on the search view.
        initSearch();

        mFab = (FloatingActionButton) view.findViewById(R.id.fab);
        mFab.setOnClickListener(v -> mPresenter.addNotificationClicked());
        // Consumes every touch event by returning true. The click listener above therefore fires
        // only through performClick, when a press is released inside the bounds recorded at
        // ACTION_DOWN.
        mFab.setOnTouchListener(new View.OnTouchListener() {
            private Rect rect;
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    // Bounds are in parent coordinates, so event positions are shifted by the
                    // view's left and top before testing. Example: with bounds 900..1044 by
                    // 1500..1644, a touch at x 20, y 30 tests the point 920, 1530, which is
                    // inside.
                    rect = new Rect(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
                    mFab.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#E4382B")));
                    mFab.setRippleColor(Color.parseColor("#E4382B"));
                }
                if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
                    if (!rect.contains(view.getLeft( ) + (int) motionEvent.getX(), view.getTop() + (int) motionEvent.getY())) {
                        // Moving outside switches to the second tint; moving back inside does not
                        // restore the first.
                        mFab.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#ff9800")));
                        mFab.setRippleColor(Color.parseColor("#ff9800"));
                    }
                }
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    if (rect.contains(view.getLeft( ) + (int) motionEvent.getX(), view.getTop() + (int) motionEvent.getY())) {
                        mFab.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#ff9800")));
                        view.performClick();
                    }
                }
                return true;
            }
        });
        mNotificationList.addOnScrollListener(UiUtils.getFabHider(mFab, 0));

        // Get data and display whatever is already here
        mPresenter.setView(this);
        // The search-result instance restores the filter position, group id and query from its
        // arguments before the first load, so that load is filtered the same way as the list that
        // opened it.
        if (isSearchMode) {
            mPresenter.setItemSpinner(getArguments().getInt(SELECTED_VALUE_SPINNER,0));
            mAdapter.setFilterByPosition(getArguments().getInt(SELECTED_VALUE_SPINNER,0));
            mAdapter.setCurrentIdGroup(getArguments().getString(ID_GROUP_VALUE,""));
            mAdapter.setTextSearch(getArguments().getString(SEARCH_TEXT,""));
        }
        mPresenter.getData(false);

        mSwipeRefreshLayout.setBackgroundColor(getResources().getColor(R.color.white));
        setColorStatusBar(getResources().getColor(R.color.transparent_full));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Presenter resources are freed with the fragment, not with its view, because the retained
        // presenter outlives view recreation.
        mPresenter.freeResources();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Search state is rebuilt from the arguments in onViewCreated, so it is reset here and the
        // query is cleared from the search view.
        isSearchMode=false;
        searchView.setTextQuery("");
    }

    @Override
    public void onResume() {
        super.onResume();
        // SEARCH_TITLE from the arguments wins over any title chosen with the filter.
        if (getArguments()!=null && getArguments().getString(SEARCH_TITLE)!=null){
            title = getArguments().getString(SEARCH_TITLE);
        }
        setColorStatusBar(getResources().getColor(R.color.transparent_full));
        if (title==null) {
            // With no title yet, the first filter label is used, so the presenter's label list
            // must not be empty at this point.
            getActivity().setTitle(mPresenter.getmItemsSpinner().get(0));
        } else {
            getActivity().setTitle(title);
        }
    }

    /**
     * Both handlers ignore the position and pass only the notification to the presenter. A read
     * tap calls notificationSetRead with true, while opening a notification passes false.
     */
    public void onListItemClicked(Notification data, int position) {
        mPresenter.onNotificationClick(data);
    }

    public void onReadClicked(Notification data, int position) {
        mPresenter.notificationSetRead(data, true);
    }

    @Override
    public void openNotification(Notification data) {
        // The notification is passed on by id, group title and created flag under these keys.
        Bundle arguments = new Bundle();
        arguments.putString("@RFG NOTIFICATION ID", data.getId());
        arguments.putString("TITLE_GROUP", data.getGroupTitle());
        arguments.putBoolean("IS_CREATED", data.isCreated());
        // Nothing happens, and the notification is not marked, unless the activity is a
        // FragmentNavigator.
        if (getActivity() instanceof FragmentNavigator) {
            ((FragmentNavigator) getActivity()).addFragment(NotificationInfoFragment.class, arguments, FragmentType.INFO);
            mPresenter.notificationSetRead(data,false);
        }
    }

    @Override
    public void updateNotificationError(Notification notification) {
        // The adapter is told which notification failed before the no-connection error is shown.
        mAdapter.notificationError(notification);
        showError(getString(R.string.no_connection));
    }

    @Override
    public void setLoading(boolean loading) {
        ProgressBar progressBar = (ProgressBar) getActivity().findViewById(R.id.progress_bar_activity);
        // Created once, on first use, with showListToDisplay as its end listener, so lists
        // delivered by the presenter appear only after loading ends.
        if (progressDeterminate == null) {
            progressDeterminate = new ProgressDeterminate();
            progressDeterminate.setOnEndProgressListener(this::showListToDisplay);
        }
        // The swipe indicator is always stopped here, so only the activity progress bar shows
        // loading.
        mSwipeRefreshLayout.setRefreshing(false);
        progressDeterminate.startOrUpdate(loading, progressBar);
    }

    /**
     * Each stored list is checked separately and pushed only when it is not null, so a list that
     * has not arrived yet skips its setters.
     */
    private void showListToDisplay() {
        if (notifications!=null) {
            mAdapter.setListNotification(notifications);
            mSpinnerAdapter.setNotifications(notifications);
        } if (notificationGroup!=null){
            mSpinnerAdapter.setNotificationGroups(notificationGroup);
        } if (notificationCreated!=null){
            mAdapter.setNotificationCreated(notificationCreated);
            mSpinnerAdapter.setNotificationCreated(notificationCreated);
        }
    }

    @Override
    public void showNotifications(List<Notification> notifications) {
        this.notifications = notifications;
    }

    @Override
    public void setNotificationGroups(List<NotificationGroup> notificationGroup) {
            this.notificationGroup = notificationGroup;
    }

    @Override
    public void setNotificationCreated(List<NotificationCreate> notificationCreated) {
        this.notificationCreated = notificationCreated;
        // Read apart from the notifications: one that comes after their progress ended is shown now.
        if (progressDeterminate != null && !progressDeterminate.isProgress()) {
            showListToDisplay();
        }
    }

    @Override
    public void openNotificationCreation() {
        ((FragmentNavigator)getActivity()).replaceFragment(NotificationCreateFragment.class, null, FragmentType.CENTER);
    }

    @Override
    public void setListHistory(List<SearchItem> listItem) {
        // Ignored before initSearch has made the suggestion list. After that the list is refilled
        // in place, keeping the same object that initSearch handed to the search adapter.
        if (mSuggestionsList != null) {
            mSuggestionsList.clear();
            mSuggestionsList.addAll(listItem);
        }
    }

    @Override
    public FilterAdapter getAdapter() {
        // Also built here if it is requested before onCreate has made one.
        if (mSpinnerAdapter == null) {
            mSpinnerAdapter = new SpinnerAdapterNew(this::onSpinnerItemClick);
        }
        return mSpinnerAdapter;
    }

    /**
     * Every position updates the stored selection and the presenter. Positions 0 to 3 then choose
     * ALL, NOT_READ, IMPORTANCE and OUTBOX, with the matching presenter label as the title.
     * Example: i = 3 inflates the menu without delete actions, shows OUTBOX and sets the title to
     * label 3. Positions above 4 read the NotificationGroup from the item's user data.
     */
    private void onSpinnerItemClick(FilterItem item, int i){
        mSelectedFilter = i;
        mPresenter.setItemSpinner(i);
        if (i == 0) {
            isShowDeleteMenuItem=true;
            mToolbar.getMenu().clear();
            mToolbar.inflateMenu(R.menu.menu_notification);
            mAdapter.showList(NotificationsAdapter.Filter.ALL);
            // Assigning title here lets onResume show the chosen filter's title again.
            getActivity().setTitle(title = mPresenter.getmItemsSpinner().get(i));
        } else if (i == 1) {
            isShowDeleteMenuItem=true;
            mToolbar.getMenu().clear();
            mToolbar.inflateMenu(R.menu.menu_notification);
            mAdapter.showList(NotificationsAdapter.Filter.NOT_READ);
            getActivity().setTitle(title = mPresenter.getmItemsSpinner().get(i));
        } else if (i == 2) {
            isShowDeleteMenuItem=true;
            mToolbar.getMenu().clear();
            mToolbar.inflateMenu(R.menu.menu_notification);
            mAdapter.showList(NotificationsAdapter.Filter.IMPORTANCE);
            getActivity().setTitle(title = mPresenter.getmItemsSpinner().get(i));
        } else if (i == 3) {
            isShowDeleteMenuItem=false;
            mToolbar.getMenu().clear();
            mToolbar.inflateMenu(R.menu.menu_notification_without_delete);
            mAdapter.showList(NotificationsAdapter.Filter.OUTBOX);
            getActivity().setTitle(title =mPresenter.getmItemsSpinner().get(i));
        } else if (i != 4) {
            // Positions above 4 are notification groups; position 4 does nothing
            isShowDeleteMenuItem=true;
            mToolbar.getMenu().clear();
            mToolbar.inflateMenu(R.menu.menu_notification);
            NotificationGroup group = (NotificationGroup) item.getUserData();
            getActivity().setTitle(title = group.getTitle());
            mAdapter.showGroup(group);
    }
    }

    @Override
    public boolean isSpinnerEnabled() {
        // The filter is disabled for a search-result instance, which keeps the filter it was
        // opened with.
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
    public boolean onQueryTextSubmit(String query) {
        // In search mode the list is filtered in place and the query is saved back into the
        // arguments, so onViewCreated restores it if the view is rebuilt. Otherwise a new instance
        // is opened with the query, the selected filter's name as its title, the filter position
        // and the current group id.
        if (isSearchMode) {
            searchView.hide(true);
            mAdapter.showSearchResults(query);
            // The arguments exist here, because search mode is only entered when they carry
            // SEARCH_TEXT.
            getArguments().putString("SEARCH_TEXT", query);
        } else {
            searchView.hide(false);
            Bundle bundle = new Bundle();
            bundle.putString("SEARCH_TEXT", query);
            bundle.putString("SEARCH_TITLE", mSpinnerAdapter.getSelectedItem().getName());
            bundle.putInt(SELECTED_VALUE_SPINNER,mSelectedFilter);
            bundle.putString(ID_GROUP_VALUE, mAdapter.getCurrentIdGroup());
            bundle.putBoolean("ADD_TO_STACK", true);
            bundle.putBoolean("IS_SEARCH_RESULT", true);
            ((MainActivity) getActivity()).replaceFragment(NotificationListFragment.class, bundle, FragmentType.LIST);
        }
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        if (isSearchMode) {
            // Only a cleared query refilters the list, using the empty text; typed text waits for
            // submit.
            if (TextUtils.isEmpty(newText)) {
                mAdapter.showSearchResults(newText);
            }
        }
        return false;
    }

    @Override
    public void showPlaceholder(boolean show) {
        // Showing passes false, with a retry that reloads via getData(true) and a message chosen
        // by mode; hiding passes true with no listener and no text.
        if (show){
            if (!isSearchMode) {
                displayNoData(false, v -> mPresenter.getData(true), getString(R.string.notification_list_no_data));
            } else {
                displayNoData(false, v -> mPresenter.getData(true), getString(R.string.notification_list_no_data_search_mode));
            }
        } else {
            displayNoData(true, null, "");
        }
    }
}
