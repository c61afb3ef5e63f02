/*
 * Shows a list of reports in one of three modes, chosen from the fragment arguments in onCreate:
 * the normal list, a folder's contents, or search results. Loading, searching and click handling
 * go to AllReportsPresenter, which reports back through the AllReportsView callbacks that feed
 * ReportsAdapter. The presenter is attached in onViewCreated, before any data request, and
 * detached in onDestroyView. The toolbar, filter view and search view belong to the host activity,
 * so this fragment reconfigures them each time it shows. Submitting a query from the normal list
 * opens a new instance of this fragment in search mode on the back stack.
 */
package ru.wellalix.ceoboard.ui.reports;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lapism.searchview.adapter.SearchAdapter;
import com.lapism.searchview.adapter.SearchItem;
import com.lapism.searchview.view.SearchView;

import java.util.ArrayList;
import java.util.List;

import ru.wellalix.ceoboard.R;
import ru.wellalix.ceoboard.models.entity.Report;
import ru.wellalix.ceoboard.models.entity.enums.ReportType;
import ru.wellalix.ceoboard.ui.widget.filter.FilterView;

public class AllReportsFragment extends ReportsFragment implements AllReportsView, SearchView.OnQueryTextListener {

    public static final String TAG = AllReportsFragment.class.getSimpleName();
    /**
     * Argument key for the submitted query; it is also the tag of the transaction that opens the
     * search-results fragment.
     */
    public static final String TAG_SEARCH_RESULTS = "TAG_SEARCH_RESULTS";
    /**
     * Argument key for the title resource id of the list that launched the search.
     */
    public static final String TAG_CURRENT_TITTLE = "TAG_CURRENT_TITTLE";
    /**
     * Used both for saved instance state and for the filter passed in a search fragment's
     * arguments.
     */
    private static final String SELECTED_FILTER_ITEM_KEY = "SELECTED REPORT TYPE";
    private AllReportsPresenter allReportsPresenter;
    private Toolbar toolbar;
    private TextView fragmentPeopleListSearchResultsQuantity;
    private ReportsAdapter reportsAdapter;
    private RelativeLayout fragmentPeopleListSearchResults;
    /**
     * Theme value passed to every SearchAdapter built here.
     */
    private int mTheme = 5;
    private FilterView filterView;
    private com.lapism.searchview.view.SearchView mSearchView;
    private List<SearchItem> mSuggestionsList;
    private SearchAdapter searchAdapter;
    private ReportType selectedFilterItem;
    /**
     * The mode flags come from arguments; onViewCreated tests search mode before folder mode, so
     * search mode wins if both are set.
     */
    boolean isSearchFragment = false;
    boolean isFolderFragment = false;
    /**
     * Non-empty only in folder mode, where setTitle uses it instead of the resource title.
     */
    private String title = "";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            isSearchFragment = args.getBoolean("IS_SEARCH_RESULT");
        }
        // When a preselected id is supplied, it is handed to the presenter constructor.
        if (args != null && args.containsKey("ARG_PRESELECTED_ID")) {
            allReportsPresenter = new AllReportsPresenter(args.getString("ARG_PRESELECTED_ID"));
        } else {
            allReportsPresenter = new AllReportsPresenter();
        }
        // Folder mode takes its title from the arguments and fixes the filter to FOLDER.
        if (args != null && args.getBoolean("TAG_TYPE_FOLDER")) {
            title = args.getString("TAG_TYPE_FOLDER_TITLE");
            selectedFilterItem = ReportType.FOLDER;
            isFolderFragment = true;
        }
        // Outside folder mode, the filter defaults to the first ReportType constant.
        if (selectedFilterItem == null) selectedFilterItem = ReportType.values()[0];
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_reports, container, false);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putSerializable(SELECTED_FILTER_ITEM_KEY, selectedFilterItem);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // With no saved state, the value set in onCreate is kept.
        if (savedInstanceState != null)
            selectedFilterItem = (ReportType) savedInstanceState.get(SELECTED_FILTER_ITEM_KEY);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The filter view and toolbar are looked up in the activity, so the activity layout must
        // contain these ids.
        filterView = getActivity().findViewById(R.id.spinnerContainer);
        fragmentPeopleListSearchResults = view.findViewById(R.id.fragment_people_list_search_results);
        fragmentPeopleListSearchResultsQuantity = view.findViewById(R.id.fragment_people_list_search_results_quantity);

        // Each adapter callback is routed through a method reference to the presenter.
        reportsAdapter = new ReportsAdapter(this::onClickReport,
                this::onClickDownloadReport,
                this::onClickDownloadAllReports,
                this::onClickReadReport);

        // rvReportsList, swipeRefreshLayout and titleToolBar are inherited from ReportsFragment.
        rvReportsList.setAdapter(reportsAdapter);
        toolbar = getActivity().findViewById(R.id.toolbar);
        toolbar.setTitle("");
        titleToolBar = getActivity().findViewById(R.id.titleToolBar);
        setupSearchInActivity();
        initSearch();
        // Only the normal list keeps pull-to-refresh; search mode also shows the results header on
        // a white background.
        if (isSearchFragment) {
            fragmentPeopleListSearchResults.setVisibility(View.VISIBLE);
            view.setBackgroundColor(getResources().getColor(R.color.white));
            swipeRefreshLayout.setEnabled(false);
        } else if (isFolderFragment) {
            swipeRefreshLayout.setEnabled(false);
        } else {
            swipeRefreshLayout.setOnRefreshListener(allReportsPresenter::refresh);
        }
        // The view is attached before the data calls below so that their callbacks reach this
        // fragment.
        allReportsPresenter.setView(this);
        if (isSearchFragment) {
            // Search mode takes its filter from the arguments, overriding any restored value, then
            // reruns the stored query.
            selectedFilterItem = (ReportType) getArguments().get(SELECTED_FILTER_ITEM_KEY);
            allReportsPresenter.setReportType(selectedFilterItem);
            allReportsPresenter.updateView(getArguments().getString(TAG_SEARCH_RESULTS, ""));
        } else if (isFolderFragment) {
            allReportsPresenter.getDataByFolder(getArguments().getString("TAG_TYPE_FOLDER_ID"));
        } else {
            allReportsPresenter.reloadData();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // setTitle ignores search mode, so the search title is written straight into titleToolBar.
        if (isSearchFragment) {
            titleToolBar.setText(allReportsPresenter.getTitle());
        }
        // getTitle returns a string resource id, which setTitle(int) resolves.
        setTitle(allReportsPresenter.getTitle());
        allReportsPresenter.onResume();
    }

    @Override
    public void setTitle(int nameResId) {
        // Does nothing in search mode; otherwise a non-empty folder title takes precedence over
        // the resource.
        if (getActivity() != null && !isSearchFragment) {
            if (!title.isEmpty()) getActivity().setTitle(title);
            else getActivity().setTitle(getResources().getString(nameResId));
        }
    }

    /**
     * Forwards the clicked report to the presenter.
     */
    private void onClickReport(Report report, int position) {
        allReportsPresenter.onClickReport(report);
    }

    private void onClickDownloadReport(Report report, int position) {
        allReportsPresenter.onClickDownloadReport(report);
    }

    private void onClickDownloadAllReports(View view) {
        allReportsPresenter.onClickDownloadAllReports();
    }

    private void onClickReadReport(Report report, int position) {
        allReportsPresenter.onClickReadReport(report);
    }

    @Override
    public void onDestroyView() {
        // Leaving search results shows the activity's back arrow again, if it exists, and passes
        // the launching list's title id to setTitle.
        if (isSearchFragment) {
            ImageView ivArrow = (ImageView) getActivity().findViewById(R.id.ivArrow);
            if (ivArrow != null) ivArrow.setVisibility(View.VISIBLE);
            if (getArguments() != null) {
                setTitle(getArguments().getInt(TAG_CURRENT_TITTLE, 0));
            }
        }
        // Detaching the view keeps later presenter callbacks away from the destroyed views.
        allReportsPresenter.setView(null);
        super.onDestroyView();

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The shared toolbar menu is cleared first so repeated calls don't stack items; folder
        // mode gets no menu, and search mode drops the search action.
        if (toolbar != null) {
            toolbar.getMenu().clear();
            if (!isFolderFragment) {
                toolbar.inflateMenu(R.menu.menu);
                if (getArguments() != null && getArguments().getBoolean("IS_SEARCH_RESULT", false)) {
                    toolbar.getMenu().removeItem(R.id.action_search);
                }
                toolbar.setOnMenuItemClickListener((MenuItem item) -> {
                    boolean result;
                    switch (item.getItemId()) {
                        case R.id.action_search:
                            // The search action swaps the filter view for the search view.
                            filterView.hide(false);
                            mSearchView.show(true);
                            result = true;
                            break;

                        default:
                            result = false;
                            break;
                    }
                    return result;
                });
            }
        }
    }

    /**
     * Starts the search view with empty result and suggestion lists; setSearchList later replaces
     * the adapter once suggestions arrive.
     */
    private void initSearch() {
        mSearchView = getActivity().findViewById(R.id.searchView);
        mSearchView.setOnQueryTextListener(this);
        mSearchView.setAdapter(null);
        mSuggestionsList = new ArrayList<>();
        mSuggestionsList.clear();
        List<SearchItem> mResultsList = new ArrayList<>();
        searchAdapter = new SearchAdapter(getActivity(), mResultsList, mSuggestionsList, mTheme);
        mSearchView.setAdapter(searchAdapter);
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Normal list: open a search-results fragment. Folder: filter in place. Search mode: rerun
        // the query here.
        mSearchView.hide(true);
        if (isFolderFragment) {
            allReportsPresenter.searchInFolder(query);
        } else if (!isSearchFragment) {
            // The new fragment receives the current title id, the query and the active filter,
            // which its onViewCreated reads back.
            AllReportsFragment fragment = new AllReportsFragment();
            Bundle args = new Bundle();
            args.putBoolean("IS_SEARCH_RESULT", true);
            args.putInt(TAG_CURRENT_TITTLE, allReportsPresenter.getTitle());
            args.putString(TAG_SEARCH_RESULTS, query);
            args.putSerializable(SELECTED_FILTER_ITEM_KEY, selectedFilterItem);
            fragment.setArguments(args);
            // Added to the back stack, so Back returns to this list and triggers the search
            // fragment's onDestroyView restoring.
            getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fragmentContainer, fragment, TAG_SEARCH_RESULTS).addToBackStack(AllReportsFragment.class.getName()).commit();
        } else {
            // The query is kept in the arguments so a recreated view reruns the latest search.
            if (getArguments() != null) getArguments().putString(TAG_SEARCH_RESULTS, query);
            allReportsPresenter.updateView(query);
        }
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Only folder mode filters as the user types; returning false leaves default handling to
        // the search view.
        if (isFolderFragment) {
            allReportsPresenter.searchInFolder(newText);
        }
        return false;
    }

    @Override
    public void setSearchList(List<SearchItem> searchList) {
        // The adapter swap runs on the UI thread because it touches views. Tapping a suggestion
        // hides the search view and submits the suggestion's text as a query.
        runOnUiThread(() -> {
            List<SearchItem> mResultsList = new ArrayList<>();
            searchAdapter = new SearchAdapter(getActivity(), mResultsList, searchList, mTheme);
            mSearchView.setAdapter(searchAdapter);
            searchAdapter.setOnItemClickListener((itemView, position) -> {
                mSearchView.hide(false);
                onQueryTextSubmit(searchAdapter.getItemByPosition(position).getText().toString());
            });
        });
    }

    @Override
    public void showSearchResults(List<Report> searchResults) {
        reportsAdapter.setList(searchResults);
        // The results header shows the number of reports received.
        fragmentPeopleListSearchResultsQuantity.setText(String.valueOf(searchResults.size()));
    }

    @Override
    public void showReportDownloading(Report report) {
        reportsAdapter.reportDownloading(report);
    }

    @Override
    public void showReportDownloadingError(Report report) {
        // The adapter marks the report as failed before the error message is shown.
        reportsAdapter.reportDownloadingError(report);
        showError(getString(R.string.download_report_error));
    }

    @Override
    public void showReportsDownloadingError() {
        reportsAdapter.reportsDownloadingError();
        showError(getString(R.string.download_reports_error));
    }

    @Override
    public void showReportDownloaded(Report report) {
        reportsAdapter.reportDownloaded(report);
    }

    @Override
    public void readReportError(Report report) {
        // A failed read is reported to the user as a missing connection.
        reportsAdapter.reportReadError(report);
        showError(getString(R.string.no_connection));
    }

    @Override
    public void showListToDisplay() {
        // reportList is inherited and may be null before data arrives. The quantity view is
        // checked too, since it is bound only in onViewCreated.
        if (reportList != null) {
            reportsAdapter.setList(reportList);
            if (fragmentPeopleListSearchResultsQuantity != null)
                fragmentPeopleListSearchResultsQuantity.setText(String.valueOf(reportList.size()));
        }
    }

}
