/*
 * Hosts a report's deal panel: a two-tab pager of deal lists, a toolbar menu for search, report
 * info and sharing, and a search overlay whose results open as a separate deal list. The presenter
 * loads the report and returns its title through setTitle. The pager adapter tells the search
 * controller which tab's list supplies suggestions. The results list is found in the activity's
 * manager by the tag SEARCH_RESULTS_FRAGMENT, and both back-stack changes and the Back key use
 * that lookup to hide or restore the tabs. onViewCreated must run before onResume, because it
 * creates the adapter and search controller that onResume uses.
 */
package ru.wellalix.ceoboard.ui.reports.panel;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.h6ah4i.android.tablayouthelper.TabLayoutHelper;
import com.lapism.searchview.view.SearchView;

import java.util.ArrayList;
import java.util.List;

import ru.wellalix.ceoboard.R;
import ru.wellalix.ceoboard.ui.abstracts.BaseFragment;
import ru.wellalix.ceoboard.ui.abstracts.navigation.FragmentNavigator;
import ru.wellalix.ceoboard.ui.abstracts.navigation.FragmentType;
import ru.wellalix.ceoboard.ui.report_share_access.ReportShareAccessFragment;
import ru.wellalix.ceoboard.ui.reports.info.ReportInfoFragment;
import ru.wellalix.ceoboard.ui.reports.panel.deal_list.PanelDealListFragment;
import ru.wellalix.ceoboard.ui.reports.panel.deal_list.search.PanelDealsProvider;
import ru.wellalix.ceoboard.ui.reports.panel.deal_list.search.PanelSearchController;
import ru.wellalix.ceoboard.ui.util.ProgressBarProvider;

/**
 * A simple {@link Fragment} subclass.
 */
public class PanelMainFragment extends BaseFragment implements PanelSearchResultsNavigator, PanelListsView,
        FragmentManager.OnBackStackChangedListener, ProgressBarProvider {
    /**
     * Argument key for the report id. Its value feeds the presenter, the pager pages and the
     * search results list, and is passed to the info and sharing screens.
     */
    public static final String PANEL_REPID = "REP_ID";
    public static final String SEARCH_RESULTS_FRAGMENT = "SEARCH RESULTS";
    /**
     * Used as a key both in saved state and in the arguments. onCreate falls back to the argument
     * when the saved state holds no title.
     */
    public static final String TITLE_KEY = "TITLE";
    private static final String PROVIDER_SOURCE_KEY = "PROVIDER SOURCE";

    private static final int PROVIDER_ALL = 1;

    /**
     * Created once, guarded by the null check in onViewCreated, and kept with the retained
     * instance. Its SearchView is rebound on every new view.
     */
    private PanelSearchController searchController;
    private PanelFragmentPagerAdapter pagerAdapter;
    private int providerType = PROVIDER_ALL;
    private TabLayout tabs;
    /**
     * Latest report title, set through setTitle or restored from saved state, and handed to the
     * search results list.
     */
    private String title;
    private ProgressBar mProgressBar;

    private PanelMainPresenter presenter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs only on recreation. On a first creation title stays null until the presenter
        // supplies it.
        if (savedInstanceState != null) {
            providerType = savedInstanceState.getInt(PROVIDER_SOURCE_KEY);
            title = savedInstanceState.getString(TITLE_KEY);
            if (title == null)
                title = getArguments().getString(TITLE_KEY, "");
        }

        presenter = new PanelMainPresenter();
        setHasOptionsMenu(true);
        // The retained instance keeps the presenter and the search controller across configuration
        // changes. The view is still rebuilt, so onViewCreated rewires them each time.
        setRetainInstance(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Depends on pagerAdapter from onViewCreated. getCurrentFragment is null until the pager
        // has set a primary item.
        updateSearchSuggestionProvider();
        ((FragmentNavigator) getActivity()).setTitleOnActivity(title);
        //noinspection ConstantConditions
        getView().setFocusableInTouchMode(true);
        // The root view takes focus so that its key listener receives the Back key.
        getView().requestFocus();
        getView().setOnKeyListener((v, keyCode, event) -> {
            // Back is consumed only while a search results fragment exists. Otherwise false lets
            // the activity handle it.
            if ( keyCode == KeyEvent.KEYCODE_BACK )
            {
                Fragment fragmentByTag = getActivity().getSupportFragmentManager().findFragmentByTag(SEARCH_RESULTS_FRAGMENT);
                if ( fragmentByTag != null )
                {
                    removeSearchResultsFragment();
                    return true;
                }
            }
            return false;
        });
        ((FragmentNavigator) getActivity()).setTitleOnActivity(getArguments().getString(TITLE_KEY, ""));
        searchController.onResume();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_panel_main, container, false);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Both the fragment menu and the activity toolbar receive the panel menu. Toolbar clicks
        // are routed to onOptionsItemSelected, so both paths share one switch.
        menu.clear();
        inflater.inflate(R.menu.menu_panel, menu);
        ((Toolbar) getActivity().findViewById(R.id.toolbar)).getMenu().clear();
        ((Toolbar) getActivity().findViewById(R.id.toolbar)).inflateMenu(R.menu.menu_panel);
        ((Toolbar) getActivity().findViewById(R.id.toolbar)).setOnMenuItemClickListener(this::onOptionsItemSelected);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnValue;
        switch (item.getItemId()) {
            case R.id.action_search:
                searchController.showSearch(true);
                returnValue = true;
                break;
            case R.id.action_info:
                Bundle args = new Bundle();
                // The report info screen takes the id under its own key. The sharing screen below
                // also receives a flag asking to be added to the back stack.
                args.putString("ARG_REP_ID", getArguments().getString(PANEL_REPID));
                ((FragmentNavigator) getActivity()).replaceFragment(ReportInfoFragment.class, args, FragmentType.CENTER);
                returnValue = true;
                break;
            case R.id.action_sharing_access:
                args = new Bundle();
                args.putBoolean("ADD_TO_STACK", true);
                args.putString("REPID_KEY", getArguments().getString(PANEL_REPID));
                FragmentNavigator activity = (FragmentNavigator) getActivity();
                // On tablets the sharing screen goes to the center pane, otherwise it opens full
                // screen.
                FragmentType type = isTablet() ? FragmentType.CENTER : FragmentType.FULLSCREEN;
                activity.replaceFragment(ReportShareAccessFragment.class, args, type);
                returnValue = true;
                break;
            default:
                returnValue = super.onOptionsItemSelected(item);
        }
        return returnValue;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The view is attached before the request starts, so a title that arrives can reach
        // setTitle.
        presenter.setView(this);
        presenter.requestData(getArguments().getString(PANEL_REPID));
        ViewPager pager = (ViewPager) view.findViewById(R.id.viewPager);
        tabs = (TabLayout) view.findViewById(R.id.sliding_tabs);
        mProgressBar = (ProgressBar) view.findViewById(R.id.progress_bar_panel);

        // Only the first view creation builds the controller. Later ones reuse it with the new
        // SearchView.
        if (searchController == null) {
            searchController = new PanelSearchController();
            searchController.setNavigator(this);
        }
        searchController.setSearchView((SearchView) getActivity().findViewById(R.id.searchView));
        // The listener is searchController::setSuggestionsProvider, so switching tabs makes the
        // newly shown list the suggestion source.
        pagerAdapter = new PanelFragmentPagerAdapter(
                getChildFragmentManager(),
                getArguments().getString(PANEL_REPID),
                searchController::setSuggestionsProvider);

        pager.setAdapter(pagerAdapter);
        tabs.setupWithViewPager(pager);

        TabLayoutHelper helper = new TabLayoutHelper(tabs, pager);
        // Lets the helper choose the tab mode automatically, based on how the tabs fit.
        helper.setAutoAdjustTabModeEnabled(true);

        // Registered on the activity's manager because the results list is added there. It is
        // removed in onDestroyView so that a destroyed view gets no callbacks.
        getActivity().getSupportFragmentManager().addOnBackStackChangedListener(this);
        setColorStatusBar(getResources().getColor(R.color.transparent_full));
    }

    @Override
    public void onDestroyView() {
        getActivity().getSupportFragmentManager().removeOnBackStackChangedListener(this);
        super.onDestroyView();
    }

    private void removeSearchResultsFragment() {
        // Casts on the assumption that the tagged fragment is a PanelDealListFragment.
        PanelDealListFragment fragmentByTag = (PanelDealListFragment) getActivity().getSupportFragmentManager().findFragmentByTag(SEARCH_RESULTS_FRAGMENT);
        if ( fragmentByTag != null ) {
            // Pops the top back-stack entry, then removes the fragment itself in a separate
            // commit.
            getActivity().getSupportFragmentManager().popBackStack();
            getActivity().getSupportFragmentManager().beginTransaction().remove(fragmentByTag).commit();
        }
    }

    @Override
    public void navigateSearchResults(List<String> deals) {
        // Hides the search view, clears any earlier results and hides the tabs before the new
        // results list opens.
        searchController.showSearch(false);
        removeSearchResultsFragment();

        tabs.setVisibility(View.GONE);

        Bundle arguments = new Bundle();
        // Copied into an ArrayList because putStringArrayList accepts only ArrayList<String>.
        arguments.putStringArrayList("@#WERD DEAL IDS", new ArrayList<>(deals) );
        // mode 3: search results
        arguments.putInt("!@#$ MODE", 3);
        arguments.putString("Report Id", getArguments().getString(PANEL_REPID));
        // The current title goes to the results list, so it can stay null if the presenter has not
        // answered yet.
        arguments.putString("REPORT_TITLE", title);
        ((FragmentNavigator) getActivity()).replaceFragment(PanelDealListFragment.class, arguments, FragmentType.LIST);
    }

    private void updateSearchSuggestionProvider() {
        // Null before the pager has chosen a page, and the controller receives it as is.
        PanelDealsProvider fragment = pagerAdapter.getCurrentFragment();
        searchController.setSuggestionsProvider(fragment);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the provider type and title that onCreate reads back.
        outState.putInt(PROVIDER_SOURCE_KEY, providerType);
        outState.putString(TITLE_KEY, title);
    }

    @Override
    public void onBackStackChanged() {
        // The listener is registered on the activity's manager, so getActivity() is checked
        // before use in case it is null.
        if ( getActivity() != null ) {
            // Tabs are visible exactly when no results fragment exists. For example, when Back
            // pops the results entry, the lookup returns null and the tabs reappear.
            Fragment fragmentByTag = getActivity().getSupportFragmentManager().findFragmentByTag(SEARCH_RESULTS_FRAGMENT);
            if ( fragmentByTag == null )
                tabs.setVisibility(View.VISIBLE);
            else
                tabs.setVisibility(View.GONE);
        }
    }

    @Override
    public void setTitle(String title) {
        // Stored before the activity check, so the title survives into onResume and saved state
        // even while detached.
        this.title = title;
        FragmentNavigator activity = (FragmentNavigator) getActivity();
        if ( activity != null )
            activity.setTitleOnActivity(title);
    }

    @Override
    public ProgressBar getProgressBar() {
        // Null until onViewCreated has found the bar in the layout.
        return mProgressBar;
    }
}
