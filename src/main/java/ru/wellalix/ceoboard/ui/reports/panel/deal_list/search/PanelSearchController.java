/*
 * Drives a SearchView for the panel deal list. Suggestions are the titles of deals pulled from a
 * PanelDealsProvider. A submitted query or a tapped suggestion becomes the ids of deals whose
 * titles contain it, ignoring case, and those ids go to the PanelSearchResultsNavigator.
 * setSearchView must come first, because it configures the view and creates the adapter that every
 * later call uses. The deals cached by reloadSuggestions are the only data searched, so showSearch
 * must run with a provider set before any search can find anything.
 */
package ru.wellalix.ceoboard.ui.reports.panel.deal_list.search;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;

import com.lapism.searchview.adapter.SearchAdapter;
import com.lapism.searchview.adapter.SearchItem;
import com.lapism.searchview.view.SearchView;

import java.util.ArrayList;
import java.util.List;

import ru.wellalix.ceoboard.R;
import ru.wellalix.ceoboard.models.entity.panel.PanelDeal;
import ru.wellalix.ceoboard.ui.reports.panel.PanelSearchResultsNavigator;

public class PanelSearchController implements SearchView.OnQueryTextListener, SearchAdapter.OnItemClickListener {

    private SearchView searchView;

    /**
     * Appearance codes passed to the SearchView. theme is also given to every SearchAdapter this
     * class creates.
     */
    private int theme = 5;
    private int style = 3;
    private int version = 1;

    private SearchAdapter mSearchAdapter;

    private List<SearchItem> mSuggestionsList;

    private PanelDealsProvider suggestionsProvider;

    private PanelSearchResultsNavigator navigator;

    private List<PanelDeal> deals;

    /**
     * After this call, setSearchView must be called again before showSearch, onResume or a search
     * callback, since they all use the view.
     */
    public void freeResources() {
        searchView = null;
    }


    private void initSearch() {
        Context mContext = searchView.getContext();
        searchView.setOnQueryTextListener(this);

        mSuggestionsList = new ArrayList<>();

        searchView.setTextQuery("");
        searchView.setVersion(version);
        searchView.setStyle(style);
        searchView.setTheme(theme);
        searchView.setDivider(false);
        searchView.setHint(R.string.search);
        searchView.setHintSize(mContext.getResources().getDimension(R.dimen.search_text_medium));
        searchView.setVoiceText("Voice");
        searchView.setAnimationDuration(300);
        searchView.setShadowColor(ContextCompat.getColor(mContext, R.color.search_shadow_layout));
        initSearchAdapter();
    }

    private void initSearchAdapter() {
        // The adapter is built around mSuggestionsList itself, so refilling that list changes what
        // it offers.
        mSearchAdapter = new SearchAdapter(searchView.getContext(), new ArrayList<>(), mSuggestionsList, theme);
        mSearchAdapter.setOnItemClickListener(this);
        searchView.setAdapter(mSearchAdapter);
    }

    public void showSearch(boolean isShow) {
        if (suggestionsProvider != null) {

            // Reloads from the provider on both show and hide, so the cached deals follow the
            // provider's current list.
            reloadSuggestions();


            if (isShow) {
                searchView.show(true);
            } else {
                searchView.hide(true);
            }
        }
    }

    private void reloadSuggestions() {

        if (suggestionsProvider != null) {
            deals = suggestionsProvider.getDeals();
            if (deals != null) {
                initSuggestions();
            }
        }

    }

    public void onResume() {
        // Rebuilds suggestions from the cached deals without asking the provider again, then
        // reopens a search that was open without animation.
        if (deals != null) {
            initSuggestions();
        }

        if (searchView.isSearchOpen()) {
            searchView.show(false);
        }
    }

    private void initSuggestions() {
        List<String> suggestions = new ArrayList<>();

        for (PanelDeal deal : deals) {
            suggestions.add(deal.getTitle());
        }


        // Cleared first so that repeated reloads do not pile up duplicate titles. A fresh adapter
        // is then bound to the refilled list.
        mSuggestionsList.clear();

        List<SearchItem> suggestionsList = new ArrayList<>();
        for (String suggestion : suggestions) {
            SearchItem item = new SearchItem(suggestion);
            mSuggestionsList.add(item);
        }
        initSearchAdapter();
        mSearchAdapter.setSuggestions(suggestionsList);
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Without a navigator the submit is left unhandled. Otherwise the box is cleared and
        // closed before the results are sent.
        if (navigator == null) {
            return false;
        } else {

            searchView.setTextQuery("");
            searchView.hide(true);

            navigator.navigateSearchResults(filterDeals(query));
            return true;
        }
    }

    private List<String> filterDeals(String query) {
        List<String> results = new ArrayList<>();

        if (deals != null) {
            for (PanelDeal deal : deals) {
                // Case-insensitive substring match on the title, e.g. query "lab" matches "Lab
                // Test" and "Collab" and returns both ids. With no cached deals the result is
                // empty.
                if (deal.getTitle().toLowerCase().contains(query.toLowerCase())) {
                    results.add(deal.getId());
                }
            }
        }

        return results;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        Log.i("PanelSearch", "queryTextChange");

        return false;
    }

    public void setSearchView(SearchView searchView) {
        this.searchView = searchView;
        initSearch();
    }

    @Override
    public void onItemClick(View view, int position) {
        Log.i("PanelSearch", "itemClicked");
        // The tapped suggestion's full title becomes the query, so it matches that deal and any
        // other whose title contains it. A navigator must be set before this runs.
        String query = mSearchAdapter.getItemByPosition(position).getText().toString();

        navigator.navigateSearchResults(filterDeals(query));
        searchView.hide(true);
    }

    public void setSuggestionsProvider(PanelDealsProvider suggestionsProvider) {
        this.suggestionsProvider = suggestionsProvider;
    }

    public void setNavigator(PanelSearchResultsNavigator navigator) {
        this.navigator = navigator;
    }
}
