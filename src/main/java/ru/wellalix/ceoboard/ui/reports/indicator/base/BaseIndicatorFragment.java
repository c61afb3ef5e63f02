/*
 * Base fragment for indicator screens that ties a search box and a row of category tabs to a
 * presenter. The presenter pushes data into it: categories become tabs, search suggestions feed
 * the adapter, and a found item triggers a delayed scroll. User input flows back the other way, as
 * submitted queries and clicked suggestions go to the presenter's applySearch. initSearch must run
 * after the fragment view exists and before setSearchList, because it looks up the views that
 * setSearchList uses.
 */
package ru.wellalix.ceoboard.ui.reports.indicator.base;

import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.lapism.searchview.adapter.SearchAdapter;
import com.lapism.searchview.adapter.SearchItem;
import com.lapism.searchview.view.SearchView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import ru.wellalix.ceoboard.R;
import ru.wellalix.ceoboard.models.entity.trend.TrendDataToShow;
import ru.wellalix.ceoboard.ui.abstracts.BaseFragment;

public abstract class BaseIndicatorFragment extends BaseFragment implements BaseIndicatorView, SearchView.OnQueryTextListener {
    /**
     * Delay in milliseconds, as Handler.postDelayed expects, between a successful search and the
     * smooth scroll to the found row.
     */
    private static final int SCROLL_TO_ITEM_AFTER_SEARCH_DELAY = 200;

    /**
     * Never assigned in this class, yet updateCategoriesTabs and selectCategoryTab dereference it,
     * so it must be set before the presenter pushes categories.
     */
    protected TabLayout tabCategories;

    private SearchView searchView;
    private ImageView ivSearch;
    private SearchAdapter searchAdapter;

    /**
     * Does nothing unless initSearch has already found the view, which is why initSearch calls it
     * as its last step.
     */
    protected void setupSearch() {
        if (searchView != null) {
            searchView.setTextQuery("");
            searchView.setVersion(1);
            searchView.setStyle(3);
            searchView.setTheme(5);
            searchView.setDivider(false); // Divider between search_item
            searchView.setHint(R.string.search); // Top text
            searchView.setHintSize(getResources().getDimension(R.dimen.search_text_medium));
            searchView.setVoice(true, this); // Voice button
            searchView.setVoiceText("Voice"); // Voice text
            searchView.setAnimationDuration(300);
            searchView.setShadowColor(ContextCompat.getColor(getActivity(), R.color.search_shadow_layout));
            searchView.setOnSearchViewListener(this);
        }
    }

    /**
     * Calls getView(), so the fragment view must already be created. The search icon starts hidden
     * and only appears once setSearchList receives a non-empty list.
     */
    protected void initSearch() {
        ivSearch = (ImageView) getView().findViewById(R.id.ivSearch);
        // The lambda reads the searchView field at click time, so assigning it a few lines later
        // is fine.
        ivSearch.setOnClickListener(v -> searchView.show(true));
        ivSearch.setVisibility(View.GONE);

        searchView = (SearchView) getView().findViewById(R.id.searchView);
        searchView.setNeedShadow(true);
        searchView.setOnQueryTextListener(this);
        searchView.setAdapter(null);

        List<SearchItem> searchItemList = new ArrayList<>();
        List<SearchItem> original = new ArrayList<>();
        int theme = 5;

        searchAdapter = new SearchAdapter(getActivity(), original, searchItemList, theme);
        searchView.setAdapter(searchAdapter);

        setupSearch();
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returns true only when the presenter finds an item whose title equals the query exactly.
        return getPresenter().applySearch(query);
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Typing alone triggers no lookup; only a submitted query or a clicked suggestion reaches
        // the presenter.
        return false;
    }

    @Override
    public void updateCategories(Map<String, String> categoriesMap) {
        updateCategoriesTabs(categoriesMap);
    }

    /**
     * Removes every tab first, so repeated calls replace the tabs rather than append. Each tab's
     * tag carries the category id and its text the title, and tab order follows the map's
     * iteration order.
     */
    private void updateCategoriesTabs(Map<String, String> categoriesMap) {
        tabCategories.removeAllTabs();
        for (Map.Entry<String, String> entry : categoriesMap.entrySet()) {
            tabCategories.addTab(
                    tabCategories.newTab()
                            .setTag(entry.getKey())
                            .setText(entry.getValue()));
        }
    }

    @Override
    public void selectCategoryTab(String categoryId) {
        // Compares tags with equals and selects the first match. If no tab matches, the current
        // selection stays as it is.
        for (int i = 0; i < tabCategories.getTabCount(); i++) {
            TabLayout.Tab tab = tabCategories.getTabAt(i);
            if (tab != null && tab.getTag() != null && tab.getTag().equals(categoryId)) {
                tab.select();
                break;
            }
        }
    }

    @Override
    public void setSearchList(List<SearchItem> searchList) {
        // A null or empty list leaves both the icon and the current adapter as they were, so a
        // hidden icon stays hidden.
        if (searchList != null && !searchList.isEmpty()) {
            ivSearch.setVisibility(View.VISIBLE);

            List<SearchItem> original = new ArrayList<>();
            int theme = 5;

            searchAdapter = new SearchAdapter(getActivity(), original, searchList, theme);
            searchView.setAdapter(searchAdapter);
            // Clicking a suggestion hides the box and submits that suggestion's text as if it had
            // been typed.
            searchAdapter.setOnItemClickListener((view, position) -> {
                searchView.hide(false);

                String query = searchAdapter.getItemByPosition(position).getText().toString();
                onQueryTextSubmit(query);
            });
        }
    }

    @Override
    public void scrollToCategoryData(int position) {
        // The Handler binds to the calling thread's looper, so the scroll runs there after the
        // delay.
        new Handler().postDelayed(() ->
            getCategoryDataRecyclerView().smoothScrollToPosition(position), SCROLL_TO_ITEM_AFTER_SEARCH_DELAY);
    }

    /**
     * Must return a non-null presenter whenever a query can be submitted.
     */
    public abstract BaseIndicatorPresenter getPresenter();

    @Override
    public abstract void setCategoryDataSelected(int position);

    @Override
    public abstract void updateTrendData(List<? extends TrendDataToShow> trendDataList);

    /**
     * Read only when the delayed scroll fires, not when it is scheduled.
     */
    public abstract RecyclerView getCategoryDataRecyclerView();
}
