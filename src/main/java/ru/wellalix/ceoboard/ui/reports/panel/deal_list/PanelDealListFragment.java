/*
 * Lists the deals of one panel report in one of three modes read from MODE_KEY: all deals,
 * unproductive deals, or a fixed set of search-result ids. onCreateView builds a presenter for the
 * mode, attaches itself as the view and requests data. The presenter calls back through
 * setRefreshing and showDeals, and progress drives redrawing of the stored list. In search-results
 * mode the fragment is retained, shows a search menu and a result count, wires a
 * PanelSearchController that takes suggestions from getDeals, and opens new searches as new
 * instances of this fragment.
 */
package ru.wellalix.ceoboard.ui.reports.panel.deal_list;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lapism.searchview.view.SearchView;

import java.util.ArrayList;
import java.util.List;

import ru.wellalix.ceoboard.R;
import ru.wellalix.ceoboard.models.entity.panel.PanelDeal;
import ru.wellalix.ceoboard.ui.abstracts.BaseFragment;
import ru.wellalix.ceoboard.ui.abstracts.ProgressDeterminate;
import ru.wellalix.ceoboard.ui.abstracts.adapters.BaseAdapter;
import ru.wellalix.ceoboard.ui.abstracts.navigation.FragmentNavigator;
import ru.wellalix.ceoboard.ui.abstracts.navigation.FragmentType;
import ru.wellalix.ceoboard.ui.reports.panel.PanelMainFragment;
import ru.wellalix.ceoboard.ui.reports.panel.PanelSearchResultsNavigator;
import ru.wellalix.ceoboard.ui.reports.panel.deal_info.PanelDealInfoFragment;
import ru.wellalix.ceoboard.ui.reports.panel.deal_list.search.PanelDealsProvider;
import ru.wellalix.ceoboard.ui.reports.panel.deal_list.search.PanelSearchController;
import ru.wellalix.ceoboard.ui.reports.panel.deal_list.search.PanelSearchResultsPresenter;
import ru.wellalix.ceoboard.ui.util.ProgressBarProvider;

public class PanelDealListFragment extends BaseFragment implements BaseAdapter.OnItemClickListener<PanelDeal>,
		PanelDealListView, PanelDealsProvider, PanelSearchResultsNavigator {

	public static final String title = "Все";
	public static final String REP_ID_KEY = "Report Id";
	/**
	 * Argument key for the work mode. It must hold MODE_ALL, MODE_UNPRODUCTIVITY or
	 * MODE_SEARCH_RESULTS.
	 */
	public static final String MODE_KEY = "!@#$ MODE";
	/**
	 * Argument key for the deal ids shown in search-results mode.
	 */
	public static final String DEAL_IDS_KEY = "@#WERD DEAL IDS";
	public static final String REPORT_TITLE = "REPORT_TITLE";

	public static final int MODE_ALL = 1;
	public static final int MODE_UNPRODUCTIVITY = 2;
	public static final int MODE_SEARCH_RESULTS = 3;

	private PanelDealsAdapter panelDealsAdapter;
	private PanelDealListPresenter panelDealListPresenter;
	private SwipeRefreshLayout swipeRefreshLayout;
	private ProgressBar progressBar;
	private RelativeLayout searchResultsCountContainer;
	private TextView searchResultsCount;
	private PanelSearchController searchController;
	/**
	 * Last list passed to showDeals. showDealsToDisplay renders it again whenever the progress
	 * finishes.
	 */
	private List<PanelDeal> deals;
	private int workMode;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		workMode = getArguments().getInt(MODE_KEY);
		// Only the search-results mode has an options menu, and only it is retained across
		// configuration changes. The presenter and search controller are therefore kept in that
		// mode.
		setHasOptionsMenu(workMode == MODE_SEARCH_RESULTS);
		if (workMode == MODE_SEARCH_RESULTS) {
			setRetainInstance(true);
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// The activity toolbar is cleared before inflating, so repeated calls don't stack menu
		// items. The listener returns false after opening the search.
		super.onCreateOptionsMenu(menu, inflater);
		((Toolbar) getActivity().findViewById(R.id.toolbar)).getMenu().clear();
		((Toolbar) getActivity().findViewById(R.id.toolbar)).inflateMenu(R.menu.menu_panel_deal_list);
		((Toolbar) getActivity().findViewById(R.id.toolbar)).setOnMenuItemClickListener(item -> {
		    if (item.getItemId() == R.id.action_search) {
			    searchController.showSearch(true);
		    }
			return false;
		});
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_panel_deal_list, container, false);
		initViews(rootView);
		// On a retained instance a presenter from the earlier view still exists. It is freed
		// before a new one is built, so the two do not both feed this view.
		if (panelDealListPresenter != null) {
			panelDealListPresenter.freeResources();
		}
		initPresenter();
		panelDealListPresenter.setView(this);
		panelDealListPresenter.requestData();
		if (workMode == MODE_SEARCH_RESULTS) {
			// A retained controller is reused. It is only pointed at the current activity's search
			// view and at this fragment again.
			if (searchController == null) {
				searchController = new PanelSearchController();
			}
			searchController.setSearchView((SearchView) getActivity().findViewById(R.id.searchView));
			searchController.setNavigator(this);
			searchController.setSuggestionsProvider(this);
		}
		return rootView;
	}

	private void initPresenter() {
	    // A missing mode falls back to MODE_ALL. The search-results presenter gets the repId and
	    // the passed id list.
	    int mode = getArguments().getInt(MODE_KEY, MODE_ALL);
	    String repId = getArguments().getString(REP_ID_KEY);
	    switch (mode) {
		    case MODE_ALL: {
			    panelDealListPresenter = new PanelDealListPresenter(repId);
		    } break;
		    case MODE_UNPRODUCTIVITY: {
			    panelDealListPresenter = new PanelUnproductivityPresenter(repId);
		    } break;
		    case MODE_SEARCH_RESULTS: {
			    List<String> ids = getArguments().getStringArrayList(DEAL_IDS_KEY);
			    panelDealListPresenter = new PanelSearchResultsPresenter(repId, ids);
		    } break;
	    }
	}

	@Override
	public void onResume() {
		super.onResume();
        // The report title is applied only when it is present and not empty.
        if (getArguments() != null && !getArguments().getString(REPORT_TITLE, "").isEmpty()) {
	        getActivity().setTitle(getArguments().getString(REPORT_TITLE));
        }
        if (searchController != null) {
	        searchController.onResume();
        }
        setColorStatusBar(getResources().getColor(R.color.transparent_full));
	}

	private void initViews(View rootView) {
		RecyclerView recyclerView = rootView.findViewById(R.id.item_lsit);
		swipeRefreshLayout = rootView.findViewById(R.id.refreshLayout);
		// In landscape the activity's progress bar is used. Otherwise the bar comes from the first
		// PanelMainFragment found, and it is null when there is none.
		progressBar = getProgressBar();
		searchResultsCountContainer = rootView.findViewById(R.id.fragment_people_list_search_results);
		searchResultsCount = rootView.findViewById(R.id.fragment_people_list_search_results_quantity);
		swipeRefreshLayout.setColorSchemeResources(R.color.primary);
		// Pull-to-refresh is turned off for search results.
		if (getArguments().getInt(MODE_KEY) == MODE_SEARCH_RESULTS) {
			swipeRefreshLayout.setEnabled(false);
		}
		swipeRefreshLayout.setOnRefreshListener(() -> {
			// The swipe spinner is hidden at once; progress is then shown through setRefreshing as
			// the presenter reloads with update set.
			swipeRefreshLayout.setRefreshing(false);
			panelDealListPresenter.reloadData();
		});
		panelDealsAdapter = new PanelDealsAdapter(this);
		// Items can be selected only on a tablet in landscape.
		if (isLandscape() && isTablet()) {
			panelDealsAdapter.setSelectItems(true);
		}
		recyclerView.setAdapter(panelDealsAdapter);
		recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
	}

	private ProgressBar getProgressBar() {
		if (isLandscape()) {
			return getActivity().findViewById(R.id.progress_bar_activity);
		}
		for (Fragment fragment : getActivity().getSupportFragmentManager().getFragments()) {
			if (fragment instanceof PanelMainFragment) {
				return ((ProgressBarProvider) fragment).getProgressBar();
			}
		}
		return null;
	}

	@Override
	public void onItemClick(PanelDeal data, int position) {
		// Opens the deal info screen only when the host can navigate. It passes the deal id, the
		// report id and a request to add to the back stack.
		if (getActivity() instanceof FragmentNavigator) {
			FragmentNavigator navigator = (FragmentNavigator) getActivity();
			Bundle arguments = new Bundle();
			arguments.putBoolean("ADD_TO_STACK", true);
			arguments.putString("DEAL ID^&@#%", data.getId());
			arguments.putString("REP ID", getArguments().getString(REP_ID_KEY));
			navigator.replaceFragment(PanelDealInfoFragment.class, arguments, FragmentType.INFO);
		}
	}

	@Override
	public void showDeals(List<PanelDeal> deals) {
		this.deals = deals;
		showDealsToDisplay();
	}

	/**
	 * Runs on the UI thread. In search-results mode it shows the result count. The adapter is
	 * updated only when a list has been received.
	 */
	public void showDealsToDisplay() {
		runOnUiThread(() -> {
			if (getArguments().getInt(MODE_KEY) == MODE_SEARCH_RESULTS) {
				searchResultsCountContainer.setVisibility(View.VISIBLE);
				searchResultsCount.setText(String.valueOf(deals.size()));
			}
			if (deals != null) {
				panelDealsAdapter.setList(deals);
			}
		});
	}

	@Override
	public void showTitle(String title) {
		getBaseActivity().setTitle(title);
	}

	@Override
	public void displayDealListFragment(List<String> ids) {
		// Any call to this method throws a RuntimeException.
		throw new RuntimeException("Я делаю то что не должен");
	}

	@Override
	public void setRefreshing(boolean isRefreshing) {
		// The progress helper is created on first use. Its end listener redraws the stored deals
		// once a progress run finishes.
		if (progressDeterminate == null) {
			progressDeterminate = new ProgressDeterminate();
			progressDeterminate.setOnEndProgressListener(this::showDealsToDisplay);
		}
		progressDeterminate.startOrUpdate(isRefreshing, progressBar);
	}

	@Override
	public List<PanelDeal> getDeals() {
		// Suggestion source for the search controller: the presenter's current filtered list,
		// which is empty until the first load.
		return panelDealListPresenter.getDeals();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Presenter and controller are freed here and not in onDestroyView, which matches the
		// retained instance that outlives its views.
		if (panelDealListPresenter != null) {
			panelDealListPresenter.freeResources();
		}
		if (searchController != null) {
			searchController.freeResources();
		}
	}

	@Override
	public void navigateSearchResults(List<String> deals) {
		Bundle arguments = new Bundle();
		arguments.putStringArrayList(DEAL_IDS_KEY, new ArrayList<>(deals));
		arguments.putInt(MODE_KEY, MODE_SEARCH_RESULTS);
		arguments.putString(REP_ID_KEY, getArguments().getString(REP_ID_KEY));
		arguments.putString(REPORT_TITLE, getArguments().getString(REPORT_TITLE));
		((FragmentNavigator) getActivity()).replaceFragment(PanelDealListFragment.class, arguments, FragmentType.LIST);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_search) {
			searchController.showSearch(true);
		}
		return super.onOptionsItemSelected(item);
	}
}
