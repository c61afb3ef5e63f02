/*
 * A full-screen picker that lets the user choose people from a sectioned list, shows the choices
 * as removable chips, and offers a search bar for filtering. The fragment only draws the screen.
 * List taps, chip deletions, search picks and the accept button all go to a PeopleSelectPresenter,
 * which owns the set of selected ids and calls back through the PeopleSelectView methods here. The
 * arguments supply the token, the preselected ids, the single-choice flag and the title. Creation,
 * destruction and closing are each posted on the app's Rx bus as a PeopleSelectLifecycleEvent.
 */
package ru.wellalix.ceoboard.ui.peoples.people_select;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.doodle.android.chips.model.Contact;
import com.lapism.searchview.adapter.SearchAdapter;
import com.lapism.searchview.adapter.SearchItem;
import com.lapism.searchview.view.SearchView;
import com.tonicartos.superslim.LayoutManager;

import java.util.ArrayList;
import java.util.List;

import ru.wellalix.ceoboard.MyApp;
import ru.wellalix.ceoboard.R;
import ru.wellalix.ceoboard.models.entity.People;
import ru.wellalix.ceoboard.ui.ProgressDialogFragment;
import ru.wellalix.ceoboard.ui.abstracts.BaseFragment;
import ru.wellalix.ceoboard.ui.abstracts.UiUtils;
import ru.wellalix.ceoboard.ui.peoples.PeopleListAdapter;
import ru.wellalix.ceoboard.ui.widget.chips.adapter.PeopleChipsAdapter;
import ru.wellalix.ceoboard.ui.widget.chips.chip.PersonChip;
import ru.wellalix.ceoboard.ui.widget.chips.chips_view.FlowLayoutChipsView;

public class PeopleSelectFragment extends BaseFragment implements PeopleSelectView, SearchView.OnQueryTextListener {

    /**
     * These argument keys are read in onCreate and setUpTitle: the token and the id list go to the
     * presenter, and a missing title falls back to the default string.
     */
    public static final String ARGUMENT_PRESELECTED_IDS = "PRESELECTED IDS";
    public static final String ARGUMENT_COMMUNICATION_TOKEN = "COMMUNICATION TOKEN";
    public static final String ARGUMENT_SINGLE_CHOICE = "SINGLE CHOICE";
    public static final String ARGUMENT_TITLE = "TITLE";

    private RecyclerView mPeopleRecyclerView;
    private PeopleListAdapter mPeopleAdapter;
    private PeopleSelectPresenter mPresenter;
    private FlowLayoutChipsView mPeopleChipsView;
    private Toolbar mToolbar;
    private TextView mToolbarTitle;
    private int mTheme = 5;
    private SearchAdapter mSearchAdapter;
    private List<SearchItem> mSuggestionsList;
    private View fragmentPeopleListSearchResults;
    private TextView fragment_people_list_search_results_quantity;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Retaining the instance keeps the presenter, its selection and the adapter across
        // configuration changes; onDestroyView detaches the view and onViewCreated attaches the
        // new one.
        setRetainInstance(true);
        String communicationToken = getArguments().getString(ARGUMENT_COMMUNICATION_TOKEN);
        List<String> preselectedIds = getArguments().getStringArrayList(ARGUMENT_PRESELECTED_IDS);
        // A null or empty id list uses the one-argument constructor, so the presenter starts with
        // nothing selected.
        if (preselectedIds != null && !preselectedIds.isEmpty()) {
            mPresenter = new PeopleSelectPresenter(communicationToken, preselectedIds);
        } else {
            mPresenter = new PeopleSelectPresenter(communicationToken);
        }
        // getBoolean returns false when the argument is absent, so multiple choice is the default.
        boolean singleChoice = getArguments().getBoolean(ARGUMENT_SINGLE_CHOICE);
        mPresenter.setSingleChoice(singleChoice);

        // Each tap on a row toggles that person in the presenter, which then updates the chips and
        // reloads the list.
        mPeopleAdapter = new PeopleListAdapter(getActivity(), 18,
                (data, position) -> mPresenter.peopleSelected(data), true);
        mPeopleAdapter.setMarginsFixed(true);
        mPeopleAdapter.setHeaderDisplay(18);

        MyApp.getApp().getDataManager().getRxBusSingleton().send(new PeopleSelectLifecycleEvent(PeopleSelectLifecycleEvent.ON_CREATE));
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_orders_people_select, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Consume touch events so they are not passed to the views below
        view.setOnTouchListener((v, event) -> true);

        mPeopleRecyclerView = (RecyclerView) view.findViewById(R.id.section_list);
        mPeopleRecyclerView.setAdapter(mPeopleAdapter);
        mPeopleRecyclerView.setLayoutManager(new LayoutManager(getActivity()));


        mPeopleChipsView = (FlowLayoutChipsView) view.findViewById(R.id.chipsView);
        mPeopleChipsView.setAdapter(new PeopleChipsAdapter());
        // peopleUnselected only drops the id and reloads the list, so the chip itself has to be
        // removed here.
        mPeopleChipsView.setOnChipDeletedListener(chip -> {
            mPresenter.peopleUnselected(chip.getId());
            mPeopleChipsView.removeChip(chip);
        });

        mToolbarTitle = (TextView) view.findViewById(R.id.titleToolBar);
        setUpTitle();

        mToolbar = (Toolbar) view.findViewById(R.id.toolbar);
        mToolbar.inflateMenu(R.menu.menu_people_select);
        // Search opens the search bar and accept hands the selection over and closes the screen;
        // returning true marks every menu click as handled.
        mToolbar.setOnMenuItemClickListener(item -> {
            if (item.getItemId() == R.id.action_search) {
                searchView.show(true);
            } else if (item.getItemId() == R.id.action_accept) {
                mPresenter.acceptSelectingPeople();
            }
            return true;
        });
        mToolbar.setNavigationOnClickListener(v -> {
            close();
        });

        fragmentPeopleListSearchResults = view.findViewById(R.id.fragment_people_list_search_results);
        fragment_people_list_search_results_quantity = (TextView) view.findViewById(R.id.fragment_people_list_search_results_quantity);

        // The view is attached before requestData, so chip restoration, frequent contacts and the
        // list result have a view to reach; results that arrive while mView is null are dropped by
        // the presenter.
        setupSearchInFragment();
        initSearch();
        mPresenter.setView(this);
        mPresenter.requestData();
    }

    public void setUpTitle() {
        String defaultTitle = getString(R.string.title_select_peoples);
        mToolbarTitle.setText(getArguments().getString(ARGUMENT_TITLE, defaultTitle));
    }

    /**
     * Создание строки поиска
     */
    private void initSearch() {
        // Showing and then hiding leaves the search bar hidden until the search menu item opens
        // it.
        searchView.show(false);
        searchView.hide(false);
        searchView.setOnQueryTextListener(this);

        mSuggestionsList = new ArrayList<>();
        mSuggestionsList.clear();

        List<SearchItem> mResultsList = new ArrayList<>();
        mSearchAdapter = new SearchAdapter(getActivity(), mResultsList, mSuggestionsList, mTheme);
        // Picking a suggestion closes the bar, clears the text and filters by the item's id and
        // type; a person-type item toggles that person directly instead of listing results.
        mSearchAdapter.setOnItemClickListener((view, position) -> {
            searchView.hide(false);
            searchView.setTextQuery("");
            mPresenter.searchFilter(mSearchAdapter.getItemByPosition(position).getIdType(), mSearchAdapter.getItemByPosition(position).getTypeItem());
        });
        searchView.setAdapter(mSearchAdapter);
        mPresenter.getSearchData();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Hiding the keyboard here covers every way of leaving the screen, not only close().
     */
    @Override
    public void onStop() {
        super.onStop();
        UiUtils.hideKeyBoard(getContext(), getView());
    }

    /**
     * This runs once, when the retained fragment is really destroyed: the presenter disposes its
     * subscriptions and unregisters from the bus, then ON_DESTROY is posted.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        mPresenter.freeResources();
        MyApp.getApp().getDataManager().getRxBusSingleton().send(new PeopleSelectLifecycleEvent(PeopleSelectLifecycleEvent.ON_DESTROY));
    }

    /**
     * Detaching lets the retained presenter outlive this view; its asynchronous callbacks mostly
     * check mView for null before using it.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mPresenter.setView(null);
    }

    /**
     * Full-list mode: the search-result banner is hidden and the adapter is rebuilt from the new
     * list.
     */
    @Override
    public void setPeopleList(List<People> peopleList) {
        fragmentPeopleListSearchResults.setVisibility(View.GONE);
        mPeopleAdapter.setList(peopleList);
        mPeopleAdapter.init();
    }

    /**
     * The chip is built from the person, and deleteChip later removes it by the person's id.
     */
    @Override
    public void addChip(People people) {
        Contact contact = new Contact(people.getFirstname(), people.getLastname(), people.getFirstname() + " " + people.getLastname(), people.getName(), people.getPhoto() == null ? null : Uri.parse(people.getPhoto()));
        contact.setId(people.getId());
        mPeopleChipsView.addChip(new PersonChip(people));
    }

    @Override
    public void deleteChip(People people) {
        mPeopleChipsView.removeChip(people.getId());
    }

    @Override
    public void close() {
        MyApp.getApp().getDataManager().getRxBusSingleton().send(new PeopleSelectLifecycleEvent(PeopleSelectLifecycleEvent.ON_CLOSE));
        UiUtils.hideKeyBoard(getContext(), getView());
        getActivity().onBackPressed();
    }

    /**
     * This may be called off the main thread, so the dialog is shown or cancelled via
     * runOnUiThread; it lives in the child fragment manager.
     */
    @Override
    public void setLoading(boolean loading) {
        runOnUiThread(() -> {
            if (loading) {
                ProgressDialogFragment.showProgress(getChildFragmentManager(), getString(R.string.people_select_loading_message));
            } else {
                ProgressDialogFragment.cancel(getChildFragmentManager());
            }
        });
    }

    @Override
    public void clearChips() {
        mPeopleChipsView.replaceAllChips(new ArrayList<>());
    }

    /**
     * Appends to the suggestion list that initSearch handed to the search adapter.
     */
    @Override
    public void addListSearchHistory(List<SearchItem> list) {
        mSuggestionsList.addAll(list);
    }

    /**
     * Search mode: the banner shows the number of matches (three matches show "3") and the list is
     * replaced by the matches.
     */
    @Override
    public void displayListSearch(List<People> list) {
        fragmentPeopleListSearchResults.setVisibility(View.VISIBLE);
        fragment_people_list_search_results_quantity.setText(String.valueOf(list.size()));
        mPeopleAdapter.setList(list);
        mPeopleAdapter.init();
    }

    @Override
    public void showFrequentlyUsedContacts(List<People> frequentlyUsedContacts, long maxContactsToShow) {
        mPeopleAdapter.showFrequentlyUsedContacts(frequentlyUsedContacts, maxContactsToShow);
    }

    /**
     * Typed text is filtered with the type "ID_QUERY", and an empty submit restores the full list;
     * returning false leaves the default handling to the search view.
     */
    @Override
    public boolean onQueryTextSubmit(final String query) {
        searchView.hide(false);
        mPresenter.searchFilter(query, "ID_QUERY");
        return false;
    }

    /**
     * Filtering waits for submit, so text changes are ignored.
     */
    @Override
    public boolean onQueryTextChange(final String newText) {
        return false;
    }
}
