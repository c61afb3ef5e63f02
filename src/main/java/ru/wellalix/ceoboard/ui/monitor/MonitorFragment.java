/*
 * Shows one monitor as tabbed pages with pull-to-refresh, a toolbar filter popup and a popup that
 * lists child monitors. A MonitorPresenter is created in onCreate and kept across configuration
 * changes because the fragment is retained. It is attached in onViewCreated and detached in
 * onDestroyView. Through the IMonitorView methods it fills the shared monitorPageList that the
 * pager adapter reads, and it sets what is visible through showStepCards and
 * updateVisibilityOfData. Toolbar state (filterValue, isButtonEnabled, stateSmb) is cached in
 * fields so onCreateOptionsMenu can apply it again each time the menu is rebuilt.
 */
package ru.wellalix.ceoboard.ui.monitor;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.ProgressBar;

import java.util.ArrayList;
import java.util.List;

import ru.wellalix.ceoboard.R;
import ru.wellalix.ceoboard.models.entity.monitor.Monitor;
import ru.wellalix.ceoboard.models.entity.monitor.MonitorPage;
import ru.wellalix.ceoboard.ui.abstracts.BaseFragment;
import ru.wellalix.ceoboard.ui.abstracts.ProgressDeterminate;
import ru.wellalix.ceoboard.ui.abstracts.UiUtils;
import ru.wellalix.ceoboard.ui.abstracts.navigation.FragmentNavigator;
import ru.wellalix.ceoboard.ui.abstracts.navigation.FragmentType;
import ru.wellalix.ceoboard.ui.abstracts.placeholders.NoDataMainScreenPlaceholder;

/**
 *  Фрагмент отчёта "Мониторинг"
 */
public class MonitorFragment extends BaseFragment implements IMonitorView {

    // Код для передачи monitorId
    public static final String MONITOR_ID_KEY = "MONITOR_ID_KEY";
    // Код для передачи title
    public static final String MONITOR_TITLE_KEY = "MONITOR_TITLE_KEY";

    private ProgressBar progressBar;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    /**
     * Looked up in onCreateOptionsMenu and null until then, so both icon setters check it before
     * use.
     */
    private MenuItem childMonitorsButton;
    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Last monitor delivered by the presenter. The child popup and updateVisibilityOfData read it.
     */
    private Monitor monitor;
    /**
     * Computed in updateVisibilityOfData even while there is no view, so a menu built later can
     * apply it.
     */
    private boolean isButtonEnabled;
    /**
     * Set by the presenter. When true it hides the child-monitor button and the tab strip.
     */
    private boolean stateSmb;
    /**
     * Kept so updateVisibilityOfData can hide the pager while the step cards are showing.
     */
    private boolean stepCardsShown;
    // Выбраное значение фильтра
    private Integer filterValue = -1;
    // Список страниц мониторинга
    private List<MonitorPage> monitorPageList;
    /**
     * Holds the same list instance as monitorPageList, so changing that list in place and
     * notifying the adapter updates the pages.
     */
    private MonitorFragmentPagerAdapter pagerAdapter;
    private MonitorPresenter monitorPresenter;
    private String title;
    /**
     * Used when the fragment has no arguments. The presenter reads it through getMonitorId to
     * choose what to load.
     */
    private String monitorId = "root";
    private Toolbar toolbar;
    private View stepCards;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A retained fragment is not created again on rotation, so the presenter, the monitor and
        // filterValue created here survive it. Only the views are rebuilt.
        setRetainInstance(true);

        monitorPresenter = new MonitorPresenter();
        // Created once so that every adapter built in a later onViewCreated shares this single
        // list.
        monitorPageList = new ArrayList<>();

        if (getArguments() != null) {
            monitorId = getArguments().getString(MONITOR_ID_KEY, "root");
            title = getArguments().getString(MONITOR_TITLE_KEY, getString(R.string.monitor_title));
        }
        // Covers the case with no arguments, where title would otherwise stay null.
        if (title == null)
            title = getString(R.string.monitor_title);

        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_monitor, container, false);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Both this menu and the activity toolbar's menu are cleared before menu_monitor is
        // inflated, so items are not added twice. Toolbar clicks are routed back to
        // onOptionsItemSelected.
        menu.clear();

        ((Toolbar) getActivity().findViewById(R.id.toolbar)).getMenu().clear();
        ((Toolbar) getActivity().findViewById(R.id.toolbar)).inflateMenu(R.menu.menu_monitor);
        ((Toolbar) getActivity().findViewById(R.id.toolbar)).setOnMenuItemClickListener(this::onOptionsItemSelected);

        childMonitorsButton = menu.findItem(R.id.monitor_action_childs);

        // Applies cached state, because the presenter may have delivered the filter, data or SMB
        // flag before this menu existed.
        updateFilterIcon(filterValue);
        setChildrenMonitorIconEnable(isButtonEnabled);
        setChildrenMonitorIconVisible(!stateSmb);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.monitor_action_childs: {
                // The popup opens only when there are children. Each item's id is its child index
                // i: with three children, the third gets id 2, and a click on it resolves through
                // get(2).
                if (monitor != null &&
                        monitor.getChildren() != null &&
                        !monitor.getChildren().isEmpty()) {
                    PopupMenu popup = new PopupMenu(getContext(),
                            getActivity().findViewById(R.id.monitor_action_childs));
                    for (int i = 0; i < monitor.getChildren().size(); i++) {
                        popup.getMenu().add(0, i, 0, monitor.getChildren().get(i).getTitle());
                    }
                    popup.setOnMenuItemClickListener(popupItem -> {
                        openMonitor(monitor.getChildren().get(popupItem.getItemId()).getId(),
                                monitor.getChildren().get(popupItem.getItemId()).getTitle());
                        return true;
                    });
                    popup.show();
                }
                break;
            }
            case R.id.monitor_action_filter: {
                // The filter popup is inflated with no parent and sized to wrap its content.
                View filterView = LayoutInflater.from(getContext())
                        .inflate(R.layout.monitor_filter_menu, null);

                PopupWindow popupWindow = new PopupWindow(filterView,
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);

                // Button-to-value mapping: default sends 4, bad sends 3, good sends 1 and normal
                // sends 2.
                filterView.findViewById(R.id.monitor_filter_default).setOnClickListener(v -> {
                    updateFilter(4);
                    popupWindow.dismiss();
                });

                filterView.findViewById(R.id.monitor_filter_bad).setOnClickListener(v -> {
                    updateFilter(3);
                    popupWindow.dismiss();
                });

                filterView.findViewById(R.id.monitor_filter_good).setOnClickListener(v -> {
                    updateFilter(1);
                    popupWindow.dismiss();
                });

                filterView.findViewById(R.id.monitor_filter_normal).setOnClickListener(v -> {
                    updateFilter(2);
                    popupWindow.dismiss();
                });

                // Выделение текущего значения фильтра
                switch (filterValue) {
                    case 4: {
                        ((ImageButton) filterView.findViewById(R.id.monitor_filter_default)).setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_monitor_filter_default_filled));
                        break;
                    }
                    case 3: {
                        ((ImageButton) filterView.findViewById(R.id.monitor_filter_bad)).setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_monitor_filter_bad_filled));
                        break;
                    }
                    case 1: {
                        ((ImageButton) filterView.findViewById(R.id.monitor_filter_good)).setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_monitor_filter_good_filled));
                        break;
                    }
                    case 2: {
                        ((ImageButton) filterView.findViewById(R.id.monitor_filter_normal)).setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_monitor_filter_normal_filled));
                        break;
                    }
                }

                // An outside-touchable popup with a background drawable is dismissed by a tap
                // outside it.
                popupWindow.setOutsideTouchable(true);
                popupWindow.setBackgroundDrawable(new ColorDrawable());
                popupWindow.showAsDropDown(getActivity().findViewById(R.id.monitor_action_filter));
            }
        }
        // Every item, handled here or not, still falls through to the superclass, and its result
        // is returned.
        return super.onOptionsItemSelected(item);

    }

    // Повторный выбор того же значения сбрасывает фильтр
    private void updateFilter(Integer filter) {
        // The field is not changed here. It changes only when the presenter calls updateFilterIcon
        // with the value the repository emits. For example, with filter 3 active, tapping bad
        // sends -1 and tapping good sends 1.
        monitorPresenter.updateFilter(filterValue.equals(filter) ? -1 : filter);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        viewPager = (ViewPager) view.findViewById(R.id.monitor_view_pager);
        tabLayout = (TabLayout) view.findViewById(R.id.monitor_tabs);
        progressBar = (ProgressBar) view.findViewById(R.id.monitor_progress_bar);
        stepCards = view.findViewById(R.id.step_cards);

        // The step cards' refresh button forces a reload. The set-module button makes the
        // presenter open a site through openSite.
        stepCards.findViewById(R.id.btnRefresh).setOnClickListener(v ->
                monitorPresenter.refresh()
        );

        stepCards.findViewById(R.id.btnSetModule).setOnClickListener(v ->
                monitorPresenter.setModuleClicked()
        );

        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.monitor_swipe_refresh);

        // Первичная инициализация адаптера с табами в фрагменте
        pagerAdapter = new MonitorFragmentPagerAdapter(getChildFragmentManager(), monitorPageList);

        // Привязка адаптера к ViewPager
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);

        swipeRefreshLayout.setColorSchemeResources(
                R.color.primary,
                R.color.primary,
                R.color.primary,
                R.color.primary
        );
        // A pull forces a reload, because refresh passes true to the repository.
        swipeRefreshLayout.setOnRefreshListener(monitorPresenter::refresh);

        // Cached so updateFilterIcon can find the filter item in the activity toolbar.
        toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);

        // Pull-to-refresh is off while the pager is being dragged or settling and back on when it
        // is idle, so horizontal swipes cannot start a refresh.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {
                enableDisableSwipeRefresh(state == ViewPager.SCROLL_STATE_IDLE);
            }
        });

        // Called last: the presenter at once calls setStateSmb and setLoading and starts loading,
        // and these use views bound above.
        monitorPresenter.setView(this);
    }

    private void enableDisableSwipeRefresh(boolean enable) {
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setEnabled(enable);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        setupActivityForMonitor(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        setupActivityForMonitor(false);
    }

    // Установка отображения AppBarLayout основного окна программы
    private void setupActivityForMonitor(boolean isSetup) {
        // The activity must implement FragmentNavigator, or the cast throws. On resume the title
        // is set, the shadow and the activity progress bar are hidden, and scroll flag 8 is
        // applied. On pause the shadow and progress bar are shown again with flag 2.
        if (getActivity() != null) {
            FragmentNavigator fragmentNavigator = (FragmentNavigator) getActivity();
            if (isSetup) {
                setTitle(title);
            }
            fragmentNavigator.setVisibilityOfShadow(!isSetup);
            fragmentNavigator.setVisibilityOfProgressBar(!isSetup);
            fragmentNavigator.setScrollFlagOfCollapsingToolbar(isSetup ? 8 : 2);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the title is saved. The presenter and the other fields live on because the fragment
        // is retained.
        outState.putString(MONITOR_TITLE_KEY, title);
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        if (savedInstanceState != null) {
            // Falls back to the default monitor title when the bundle has no saved title.
            title = savedInstanceState.getString(MONITOR_TITLE_KEY, getString(R.string.monitor_title));
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaching makes the presenter dispose its filter subscription, and its callbacks skip a
        // null view.
        monitorPresenter.setView(null);
    }

    public void setTitle(String title) {
        FragmentNavigator navigator = (FragmentNavigator) getActivity();
        if (navigator != null) {
            navigator.setTitleOnActivity(title);
        }
    }

    /**
     * Opens the child as a new MonitorFragment through the navigator, passing the child's id and
     * title as arguments and setting the ADD_TO_STACK flag to true.
     */
    private void openMonitor(String monitorId, String title) {
        Bundle arguments = new Bundle();
        arguments.putString(MONITOR_ID_KEY, monitorId);
        arguments.putString(MONITOR_TITLE_KEY, title);
        arguments.putBoolean("ADD_TO_STACK", true);

        FragmentNavigator fragmentNavigator = (FragmentNavigator) getActivity();
        fragmentNavigator.replaceFragment(MonitorFragment.class, arguments,
                FragmentType.LIST);
    }

    @Override
    public void updateMonitorData(Monitor monitor) {
        this.monitor = monitor;
        // The list is changed in place, not replaced, because the adapter holds this instance. A
        // null monitor or null pages leaves it empty.
        monitorPageList.clear();
        if (monitor != null && monitor.getPages() != null)
            monitorPageList.addAll(monitor.getPages());
        // The adapter returns POSITION_NONE, so every page fragment is rebuilt with the new data.
        pagerAdapter.notifyDataSetChanged();
    }

    @Override
    public String getMonitorId() {
        return monitorId;
    }

    @Override
    public void setLoading(boolean loading) {
        // progressDeterminate is created on first use. During a load, pull-to-refresh is disabled
        // and its own spinner is stopped, and progressBar shows the progress instead.
        if (progressDeterminate == null) {
            progressDeterminate = new ProgressDeterminate();
        }
        swipeRefreshLayout.setEnabled(!loading);
        swipeRefreshLayout.setRefreshing(false);

        progressDeterminate.startOrUpdate(loading, progressBar);
    }

    @Override
    public void updateVisibilityOfData(boolean isData) {
        // Reads the monitor field, so updateMonitorData must run first, which is the order the
        // presenter uses.
        isButtonEnabled = monitor != null &&
                (monitor.getChildren() != null && !monitor.getChildren().isEmpty());

        if (getView() != null) {
            ViewGroup containerPlaceholderError = (ViewGroup) getView().findViewById(R.id.monitor_container_placeholder_empty);
            containerPlaceholderError.setVisibility(isData ? View.GONE : View.VISIBLE);

            // The pager is shown only when there is data and the step cards are hidden.
            viewPager.setVisibility(isData ? stepCardsShown ? View.GONE : View.VISIBLE : View.GONE);
            // Tabs need data, a non-SMB state and more than one page. With a single page the strip
            // is hidden.
            tabLayout.setVisibility(isData && !stateSmb && monitorPageList.size() > 1 ? View.VISIBLE : View.GONE);
            setChildrenMonitorIconEnable(isButtonEnabled);

            if (!isData) {
                // When there is no data, the placeholder is inflated into the container that was
                // just made visible.
                NoDataMainScreenPlaceholder.inflate(getContext(), containerPlaceholderError, R.string.monitor_no_data);
            }
        }
    }

    @Override
    public void updateFilterIcon(Integer filterValue) {
        // Stored even when the toolbar or its filter item is absent, so onCreateOptionsMenu can
        // apply it later.
        this.filterValue = filterValue;

        if (toolbar != null && toolbar.getMenu() != null && toolbar.getMenu().findItem(R.id.monitor_action_filter) != null) {
            MenuItem filterItem = toolbar.getMenu().findItem(R.id.monitor_action_filter);
            switch (filterValue) {
                case 4: {
                    filterItem.setIcon(R.drawable.ic_monitor_filter_default_filled);
                    break;
                }
                case 3: {
                    filterItem.setIcon(R.drawable.ic_monitor_filter_bad_filled);
                    break;
                }
                case 1: {
                    filterItem.setIcon(R.drawable.ic_monitor_filter_good_filled);
                    break;
                }
                case 2: {
                    filterItem.setIcon(R.drawable.ic_monitor_filter_normal_filled);
                    break;
                }
                // -1 and any value outside 1 to 4 show the unfilled icon.
                default:
                    filterItem.setIcon(R.drawable.ic_monitor_filter_none);
                    break;
            }
        }
    }

    @Override
    public void setStateSmb(boolean isStateSmb) {
        this.stateSmb = isStateSmb;
        setChildrenMonitorIconVisible(!isStateSmb);
    }

    @Override
    public void showStepCards(boolean isShow) {
        stepCardsShown = isShow;
        // Uses stepCards, which is bound in onViewCreated, so this needs a created view.
        stepCards.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    @Override
    public void openSite(String url) {
        // Hands the URL to whichever app handles ACTION_VIEW for it.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        startActivity(intent);
    }

    @Override
    public void refresh() {
        monitorPresenter.refresh();
    }

    private void setChildrenMonitorIconEnable(boolean isEnabled) {
        // Skipped without a context. The icon from UiUtils depends on whether the button is
        // enabled.
        if (childMonitorsButton != null && getContext() != null) {
            childMonitorsButton.setEnabled(isEnabled);
            childMonitorsButton.setIcon(UiUtils.getChildrenMonitorIcon(getContext(), isEnabled));
        }
    }

    private void setChildrenMonitorIconVisible(boolean isVisible) {
        if (childMonitorsButton != null) {
            childMonitorsButton.setVisible(isVisible);
        }
    }
}
