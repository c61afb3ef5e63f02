/*
 * Runs a contact search screen on top of the activity's shared search view: each query change goes
 * to a presenter, whose result lists fill a RecyclerView, with a no-results placeholder shown when
 * a list comes back empty. Arguments choose what a tap does. With RETURN_SELECTED_ITEM_KEY set,
 * the tapped result is handed to the presenter, a person is recorded as frequently used, and the
 * screen goes back. Otherwise a person opens the info screen and any other type opens a filtered
 * list. The instance is retained, so one presenter survives view re-creation: it is attached in
 * onCreateView and detached in onDestroyView.
 */
package ru.wellalix.ceoboard.ui.searchcontacts;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.lapism.searchview.adapter.SearchItem;
import com.lapism.searchview.view.SearchView;

import java.util.ArrayList;
import java.util.List;

import ru.wellalix.ceoboard.MyApp;
import ru.wellalix.ceoboard.R;
import ru.wellalix.ceoboard.models.data.repositories.FrequentlyUsedContactRepository;
import ru.wellalix.ceoboard.models.database.ContactSearchResult;
import ru.wellalix.ceoboard.models.entity.People;
import ru.wellalix.ceoboard.ui.abstracts.BaseFragment;
import ru.wellalix.ceoboard.ui.abstracts.navigation.FragmentNavigator;
import ru.wellalix.ceoboard.ui.abstracts.navigation.FragmentType;
import ru.wellalix.ceoboard.ui.peopleInfo.PeopleInfoFragment;
import ru.wellalix.ceoboard.ui.peoples.ContactsSearchResultsListAdapter;
import ru.wellalix.ceoboard.ui.peoples.PeopleListFragment;
import ru.wellalix.ceoboard.ui.peoples.PeopleSearchAdapter;

public class SearchContactsFragment extends BaseFragment implements SearchContactsListView, SearchView.OnQueryTextListener {

    public static final String TAG = "PeopleListFragment";

    /**
     * Resolved once, when the class is first loaded, so MyApp's application object must already
     * exist by then.
     */
    public static final String DEFAULT_TITLE = MyApp.getApp().getString(R.string.employees);

    public static final String SEARCH_TEXT_KEY = "search_text_key";

    /**
     * Ключ для определения, какой элемент будет выше в списке результатов поиска
     * по умолчанию {@link People#ID_PEOPLE}
     */
    public static final String FIRST_TYPE_IN_RESULTS_KEY = "first_type_key";

    /**
     * Ключ для флага "только сотрудники и группы"
     */
    public static final String ONLY_PEOPLE_AND_GROUPS_KEY = "only_people_and_groups_key";

    /**
     * Ключ для возврата выбранного элемента
     */
    public static final String RETURN_SELECTED_ITEM_KEY = "return_selected_item_key";

    private ContactsSearchResultsListAdapter contactsSearchResultsListAdapter;

    private SearchContactsPresenter presenter;

    private Toolbar toolbar;

    /**
     * Last non-empty query, saved in the instance state and put back into the search view when it
     * is shown again.
     */
    private String searchText;

    private SearchView mSearchView;

    private PeopleSearchAdapter searchAdapter;

    private List<SearchItem> suggestionsList;

    /**
     * Backing data of contactsSearchResultsListAdapter; it is only ever cleared and refilled in
     * place, so the adapter and the click handlers index the same list.
     */
    private List<ContactSearchResult> contactSearchResultList;

    private FrequentlyUsedContactRepository frequentlyUsedContactRepository;

    /**
     * The search view is looked up in the activity, not in this fragment's layout, so the hosting
     * activity must contain R.id.searchView.
     */
    private void initSearch(){
        FragmentActivity activity = getActivity();

        mSearchView = activity.findViewById(R.id.searchView);
        mSearchView.setOnQueryTextListener(this);

        suggestionsList = new ArrayList<>();
        List<SearchItem> resultsList = new ArrayList<>();

        searchAdapter = new PeopleSearchAdapter(activity.getApplicationContext(), resultsList, suggestionsList);
        mSearchView.setAdapter(searchAdapter);
        mSearchView.setNeedShadow(false);
        mSearchView.show(false);

        mSearchView.setOnSearchViewListener(new SearchView.SearchViewListener() {
            @Override
            public void onSearchViewShown() {
                // Null or empty text is not written back, so a fresh screen opens with an empty
                // query.
                if (searchText != null && !searchText.isEmpty()){
                    mSearchView.setQuery(searchText);
                }
            }

            @Override
            public void onSearchViewClosed() {

            }
        });

        // Closing the search view leaves the whole screen. The activity is checked because this
        // may fire after the fragment is detached.
        mSearchView.setOnHideSearchViewListener(() -> {
            if (getActivity() != null){
                getActivity().onBackPressed();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        // Keeps the presenter and fields across configuration changes; initPresenter relies on
        // this to reuse the existing presenter.
        setRetainInstance(true);
    }

    public SearchContactsFragment() {
        // Needs a current account at construction time, since the repository belongs to that
        // account.
        frequentlyUsedContactRepository = MyApp.getApp().getAccountManager().getCurrentAccount().getFrequentlyUsedContactRepository();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_search_contacts_list, container, false);

        if (savedInstanceState != null) {
            // Falls back to "" when no text was saved.
            searchText = savedInstanceState.getString(SEARCH_TEXT_KEY, "");
        }

        toolbar = getActivity().findViewById(R.id.toolbar);
        toolbar.setTitle("");

        RecyclerView contactsSearchResultList = rootView.findViewById(R.id.search_result_list);
        contactsSearchResultList.setLayoutManager(new LinearLayoutManager(getContext()));

        // False when the fragment has no arguments.
        boolean returnSelectedItem = getArguments() != null && getArguments().getBoolean(RETURN_SELECTED_ITEM_KEY, false);

        contactSearchResultList = new ArrayList<>();
        contactsSearchResultsListAdapter = new ContactsSearchResultsListAdapter(contactSearchResultList);

        if (returnSelectedItem) {
            // adapterPosition indexes contactSearchResultList, which is the adapter's own data.
            contactsSearchResultsListAdapter.setOnItemClickListener((v, adapterPosition) -> {
                ContactSearchResult contactSearchResult = contactSearchResultList.get(adapterPosition);
                presenter.addContact(contactSearchResult);

                // Only people are counted as frequently used; other types are just added through
                // the presenter.
                if (contactSearchResult.getItemType().equals(People.ID_PEOPLE)) {
                    frequentlyUsedContactRepository.useContact(contactSearchResult.getUuid());
                }

                // Returns to the screen that opened this one for picking.
                getActivity().onBackPressed();
            });
        } else {
            contactsSearchResultsListAdapter.setOnItemClickListener((v, adapterPosition) ->
                    handleSearchItemClick(
                            contactSearchResultList.get(adapterPosition).getUuid(),
                            contactSearchResultList.get(adapterPosition).getItemType(),
                            contactSearchResultList.get(adapterPosition).getTitle())
            );
        }

        contactsSearchResultList.setAdapter(contactsSearchResultsListAdapter);

        setupSearchInActivity();

        setVisibilityOfSearchResults(null, false);

        // Must run before initSearch: the query listener set there forwards to the presenter.
        // Attaching the view also subscribes to the query stream, which delivers suggestions for
        // the current text right away.
        initPresenter();
        initSearch();

        // Any touch on the list hides the keyboard. Returning false lets scrolling and item clicks
        // still handle the touch.
        contactsSearchResultList.setOnTouchListener((v, event) -> {
            searchView.hideKeyboard();
            return false;
        });

        return rootView;
    }

    private void initPresenter(){
        String firstItemType = People.ID_PEOPLE;
        // Defaults are the person type first and all result types.
        if (getArguments() != null && getArguments().containsKey(FIRST_TYPE_IN_RESULTS_KEY)){
            firstItemType = getArguments().getString(FIRST_TYPE_IN_RESULTS_KEY);
        }

        boolean onlyPeopleAndGroups = false;
        if (getArguments() != null && getArguments().getBoolean(ONLY_PEOPLE_AND_GROUPS_KEY, false)){
            onlyPeopleAndGroups = true;
        }

        // Only the first creation reads the arguments; a retained presenter keeps the settings it
        // was built with.
        if (presenter == null){
            presenter = new SearchContactsPresenter(firstItemType, onlyPeopleAndGroups);
        }

        // Re-attaching restarts the presenter's search subscription for the new view.
        presenter.setView(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        mSearchView.show(false);

        if (getActivity() != null){
            // Title comes from the "NAME_TITLE" argument, else DEFAULT_TITLE.
            getActivity().setTitle(getArguments() == null ? (DEFAULT_TITLE) : getArguments().getString("NAME_TITLE", (DEFAULT_TITLE)));
        }
    }

    /**
     * Detaching the presenter disposes its search subscription. Removing the hide listener stops a
     * later close of the shared search view from pressing back on another screen.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (presenter != null) {
            presenter.setView(null);
        }

        if (mSearchView != null){
            mSearchView.setNeedShadow(true);
            mSearchView.setOnHideSearchViewListener(null);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        setupMenuSearch();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * The activity must implement FragmentNavigator; the person id goes under the People.ID_PEOPLE
     * key.
     */
    private void showPeopleInfoFragment(Activity activity, String peopleId) {
        if (activity != null) {
            Bundle bundle = new Bundle();
            bundle.putString(People.ID_PEOPLE, peopleId);
            ((FragmentNavigator)activity).replaceFragment(PeopleInfoFragment.class, bundle, FragmentType.INFO);
        }
    }

    @Override
    public void selectItem(String idSelectedItem) {

    }

    /**
     * Shows exactly one of the results container and the placeholder. It does nothing while there
     * is no view, and skips either container that is absent.
     */
    @Override
    public void setVisibilityOfSearchResults(String searchText, boolean isSearchResultVisible) {
        if (getView() != null) {
            View rvSearchResultList = getView().findViewById(R.id.search_result_container);
            if (rvSearchResultList != null) {
                rvSearchResultList.setVisibility(isSearchResultVisible ? View.VISIBLE : View.GONE);
            }

            View llNoResultsContainer = getView().findViewById(R.id.no_results_container);
            if (llNoResultsContainer != null) {
                llNoResultsContainer.setVisibility(!isSearchResultVisible ? View.VISIBLE : View.GONE);
            }
        }
    }

    /**
     * Keyboard and search view are hidden before navigating away. Person items open the info
     * screen, every other type opens a list.
     */
    private void handleSearchItemClick(String uuid, String itemType, String text) {
        mSearchView.hideKeyboard();

        Activity activity = getActivity();
        searchView.hide(false);

        if (People.ID_PEOPLE.equals(itemType)) {
            showPeopleInfoFragment(activity, uuid);
        } else {
            openSearchResultItem(activity, uuid, itemType, text);
        }
    }

    /**
     * Replaces the list contents without touching visibility, unlike updateSuggestions.
     */
    @Override
    public void showSearchResultsList(List<ContactSearchResult> contactSearchResults) {
        contactSearchResultList.clear();
        contactSearchResultList.addAll(contactSearchResults);

        contactsSearchResultsListAdapter.notifyDataSetChanged();
    }

    @Override
    public void updateSuggestions(List<ContactSearchResult> contactSearchResults) {
        contactSearchResultList.clear();
        contactSearchResultList.addAll(contactSearchResults);

        contactsSearchResultsListAdapter.notifyDataSetChanged();

        // An empty result list shows the no-results placeholder instead of the list.
        setVisibilityOfSearchResults(null, !contactSearchResults.isEmpty());
    }

    private void openSearchResultItem(Activity activity, String uuid, String typeSearch, String title) {
        // Nothing happens for an empty uuid or a missing activity.
        if (activity != null && !uuid.isEmpty()) {
            Bundle bundle = new Bundle();
            // The item type itself is the bundle key, so the list screen finds the uuid under the
            // type of the tapped result.
            bundle.putString(typeSearch, uuid);
            bundle.putString("NAME_TITLE", title);
            bundle.putBoolean("IS_SEARCH_RESULT", true);

            ((FragmentNavigator) activity).replaceFragment(PeopleListFragment.class, bundle, FragmentType.LIST);
        }
    }

    /**
     * Searching already happens on every change, so submit only hides the keyboard.
     */
    @Override
    public boolean onQueryTextSubmit(String query) {
        mSearchView.hideKeyboard();
        return false;
    }

    @Override
    public boolean onQueryTextChange(String query) {
        // Clearing the field keeps the old text: typing "An" and then deleting it leaves
        // searchText as "An", while the presenter still receives "" and searches with it.
        if (query != null && !query.isEmpty()) {
            searchText = query;
        }
        presenter.onQueryTextChange(query);
        return false;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(SEARCH_TEXT_KEY, searchText);
    }
}
