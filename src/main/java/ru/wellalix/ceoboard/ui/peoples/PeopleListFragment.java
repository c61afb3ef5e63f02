/*
 * Shows employees in a sectioned list and picks, from its arguments, which list to load: all
 * people, a search result, one group or one division. initArguments records that choice in
 * TYPELIST (0 all, 1 search, 2 group, 3 division) and asks the presenter for data. Swipe refresh
 * and search clicks read the same value to decide what to reload, or whether to open a new
 * fragment. The presenter hands lists to displayList, which only stores them, and setRefreshFlag
 * drives a progress helper whose end callback copies the stored list into the adapter. The
 * presenter is attached at the end of onCreateView and detached in onDestroyView.
 */
package ru.wellalix.ceoboard.ui.peoples;

import android.content.Intent;
import android.os.Bundle;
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

import com.tonicartos.superslim.LayoutManager;

import java.util.ArrayList;
import java.util.List;

import ru.wellalix.ceoboard.MyApp;
import ru.wellalix.ceoboard.R;
import ru.wellalix.ceoboard.models.database.ContactSearchResult;
import ru.wellalix.ceoboard.models.entity.Division;
import ru.wellalix.ceoboard.models.entity.Group;
import ru.wellalix.ceoboard.models.entity.People;
import ru.wellalix.ceoboard.ui.abstracts.ProgressDeterminate;
import ru.wellalix.ceoboard.ui.abstracts.adapters.BaseAdapter;
import ru.wellalix.ceoboard.ui.abstracts.navigation.FragmentNavigator;
import ru.wellalix.ceoboard.ui.abstracts.navigation.FragmentType;
import ru.wellalix.ceoboard.ui.peopleInfo.PeopleInfoFragment;

/**
 * Фрагмент, отображающий список сотрудников
 */

public class PeopleListFragment extends PeopleBaseFragment implements BaseAdapter.OnItemClickListener<People>, PeopleListView {
    public static final String SEARCH_TEXT_KEY = "search_text_key";
    public static final String TAG = "PeopleListFragment";
    public static final String DEFAULT_TITLE = MyApp.getApp().getString(R.string.employees);

    /**
     * Kind of list currently shown, matching the presenter's typeList: 0 all people, 1 search or
     * filter result, 2 group, 3 division. Swipe refresh, search and handleSearchItemClick all
     * branch on it.
     */
    private int TYPELIST = 0;
    private PeopleListAdapter peopleListAdapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RelativeLayout sectionSearch;
    private TextView searchResults;
    private ContactsSearchResultsListAdapter contactsSearchResultsListAdapter;
    private List<ContactSearchResult> contactSearchResultList;
    private Toolbar toolbar;
    private PeopleListPresenter presenter;
    /**
     * Latest list from the presenter, held until the progress helper ends and showListToDisplay
     * pushes it to the adapter.
     */
    private List<People> peopleList;

    /**
     * Reads the arguments in a fixed priority (group id, then division id, then person search
     * text, then ID_QUERY), so when several keys are set the first non-null one wins. Group and
     * division lists hide the search-results header and take NAME_TITLE as the title, while search
     * lists show that header. Must run after onCreateView has found sectionSearch, because the
     * group, division and no-argument branches use it without a null check. Arguments whose keys
     * are all null load nothing.
     */
    private void initArguments() {
        if (getArguments() != null) {

            String idGroup = getArguments().getString(Group.ID_GROUP, null);
            if (idGroup != null) {
                sectionSearch.setVisibility(View.GONE);
                TYPELIST = 2;
                setSpinnerEnabled(false);
                getActivity().setTitle(getArguments().getString("NAME_TITLE"));
                presenter.getDataByGroup(idGroup);
            } else {
                String idDivision = getArguments().getString(Division.ID_DIVISION, null);
                if (idDivision != null) {
                    sectionSearch.setVisibility(View.GONE);
                    TYPELIST = 3;
                    setSpinnerEnabled(false);
                    getActivity().setTitle(getArguments().getString("NAME_TITLE"));
                    presenter.getDataByDivision(idDivision);
                } else {
                    String search = getArguments().getString(People.ID_PEOPLE, null);
                    if (search != null) {
                        TYPELIST = 1;
                        setSpinnerEnabled(false);
                        getActivity().setTitle(getString(R.string.employees));
                        if (sectionSearch != null)
                            sectionSearch.setVisibility(View.VISIBLE);
                        // An empty search string loads the full list, yet TYPELIST stays 1, so a
                        // later refresh still takes the all-people path.
                        if (search.isEmpty())
                            presenter.getData();
                        else
                            search(search, People.ID_PEOPLE, getString(R.string.people_list_search, search));
                    } else {
                        search = getArguments().getString("ID_QUERY", null);
                        if (search != null) {
                            TYPELIST = 1;
                            setSpinnerEnabled(false);
                            getActivity().setTitle(getString(R.string.employees));
                            if (sectionSearch != null)
                                sectionSearch.setVisibility(View.VISIBLE);
                            if (search.isEmpty())
                                presenter.getData();
                            else
                                search(search, "ID_QUERY", getString(R.string.people_list_search, search));
                        }
                    }
                }

            }
        } else {
            // No arguments means the top-level list of all people, with the filter spinner
            // enabled.
            setSpinnerEnabled(true);
            TYPELIST = 0;
            sectionSearch.setVisibility(View.GONE);
            presenter.getData();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The null check keeps a presenter that already exists. With setRetainInstance below,
        // onCreate is not repeated on configuration changes, so the presenter and adapter survive
        // with the instance.
        if (presenter == null) {
            presenter = new PeopleListPresenter();
        }

        setHasOptionsMenu(true);
        setRetainInstance(true);
        peopleListAdapter = new PeopleListAdapter(getActivity(), 18, this, false);
        peopleListAdapter.setMarginsFixed(true);
        peopleListAdapter.setHeaderDisplay(18);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_emp_list, container, false);
        toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        toolbar.setTitle("");

        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh);
        swipeRefreshLayout.setColorSchemeResources(R.color.primary, R.color.primary, R.color.primary, R.color.primary);
        // Pull-to-refresh hides its own indicator at once, because progress is shown through
        // setRefreshFlag instead, and then asks the presenter to reload from the server. Group and
        // division lists pass their id from the arguments. All-people and search lists both
        // refresh as type 0, which replaces a search result with the full list.
        swipeRefreshLayout.setOnRefreshListener(() -> {
            swipeRefreshLayout.setRefreshing(false);
            if (TYPELIST == 2)
                presenter.upDate(TYPELIST, getArguments().getString(Group.ID_GROUP, null));
            else if (TYPELIST == 3)
                presenter.upDate(TYPELIST, getArguments().getString(Division.ID_DIVISION, null));
            else presenter.upDate(0, null);
        });

        sectionSearch = (RelativeLayout) rootView.findViewById(R.id.fragment_people_list_search_results);
        searchResults = (TextView) rootView.findViewById(R.id.fragment_people_list_search_results_quantity);
        RecyclerView contactsSearchResultList = (RecyclerView) rootView.findViewById(R.id.search_result_list);
        contactsSearchResultList.setLayoutManager(new LinearLayoutManager(getContext()));
        this.contactSearchResultList = new ArrayList<>();
        contactsSearchResultsListAdapter = new ContactsSearchResultsListAdapter(contactSearchResultList);
        // The clicked position indexes the same list the adapter was built with, and its uuid,
        // item type and title are passed on.
        contactsSearchResultsListAdapter.setOnItemClickListener((view, position) -> {
            handleSearchItemClick(contactSearchResultList.get(position).getUuid(), contactSearchResultList.get(position).getItemType(),
                    contactSearchResultList.get(position).getTitle());
        });
        contactsSearchResultList.setAdapter(contactsSearchResultsListAdapter);

        // The spinner is enabled both before setupSearchInActivity and after initArguments, so the
        // top-level list ends with it on whatever those calls changed. On a retained instance
        // TYPELIST still holds its previous value at this first check.
        if (TYPELIST == 0)
            setSpinnerEnabled(true);
        setupSearchInActivity();

        initArguments();

        if (TYPELIST == 0)
            setSpinnerEnabled(true);

        // Attached only after initArguments has started a load; presenter callbacks that arrive
        // before this find no view and are dropped by its null checks.
        presenter.setView(this);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The sectioned list gets the SuperSLIM LayoutManager, and the adapter's selected mode is
        // turned on only in landscape.
        ViewHolder viewHolder = new ViewHolder(view);
        LayoutManager lm = new LayoutManager(getActivity());
        viewHolder.initViews(lm);
        peopleListAdapter.setSelected(isLandscape());
        viewHolder.setAdapter(peopleListAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The title comes from NAME_TITLE when arguments exist and falls back to the employees
        // string; updateSelectItem then refreshes the adapter's highlighted row.
        if (getActivity() != null)
            getActivity().setTitle(getArguments() == null ? DEFAULT_TITLE :
                    getArguments().getString("NAME_TITLE", DEFAULT_TITLE));
        if (peopleListAdapter != null)
            peopleListAdapter.updateSelectItem();
    }

    @Override
    protected int getSpinnerSelectionPosition() {
        return 0;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (presenter != null)
            presenter.setView(null);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        setupMenuSearch();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onItemClick(People data, int position) {
        showPeopleInfoFragment(data.getId());
    }

    /**
     * Opens the person's card with the id under People.ID_PEOPLE; the hosting activity must
     * implement FragmentNavigator or the cast fails.
     */
    private void showPeopleInfoFragment(String peopleId) {
        Bundle bundle = new Bundle();
        bundle.putString(People.ID_PEOPLE, peopleId);
        ((FragmentNavigator) getActivity()).replaceFragment(PeopleInfoFragment.class, bundle, FragmentType.INFO);
    }

    @Override
    public boolean isSpinnerFullscreen() {
        return false;
    }

    @Override
    public void displayList(List<People> peopleList) {
        this.peopleList = peopleList;
    }

    @Override
    public void setRefreshFlag(boolean isLoading) {
        // The progress helper is created once and then reused. Its end callback is where the
        // stored list reaches the adapter, so the rows shown are whatever displayList had stored
        // by the time progress ends.
        ProgressBar progressBar = (ProgressBar) getActivity().findViewById(R.id.progress_bar_activity);
        if (progressDeterminate == null) {
            progressDeterminate = new ProgressDeterminate();
            progressDeterminate.setOnEndProgressListener(this::showListToDisplay);
        }
        swipeRefreshLayout.setRefreshing(false);
        progressDeterminate.startOrUpdate(isLoading, progressBar);
    }

    private void showListToDisplay() {
        if (peopleList != null) {
            peopleListAdapter.setList(peopleList);
            peopleListAdapter.init();
            // The count in the search-results header is the size of the list just shown.
            searchResults.setText(String.valueOf(peopleList.size()));
        }
    }

    @Override
    public void selectItem(String idSelectedItem) {
        if (peopleListAdapter != null)
            peopleListAdapter.setSelectedItem(idSelectedItem);
    }

    @Override
    public void setSmbState(boolean smbState) {
        // Only disables: a false state leaves the spinner as initArguments set it.
        if (smbState)
            setSpinnerEnabled(false);
    }

    /**
     * Person rows open the card directly. Other row types open a new filtered fragment when this
     * is the top-level list. In an already filtered list the arguments are rewritten in place and
     * initArguments reruns, so the old keys are cleared first; otherwise initArguments would still
     * find the old group or division id ahead of the new key. E.g. a division row in a group list
     * clears Group.ID_GROUP, stores the uuid under Division.ID_DIVISION, and reloads as TYPELIST
     * 3.
     */
    private void handleSearchItemClick(String uuid, String itemType, String text) {
        if (People.ID_PEOPLE.equals(itemType))
            showPeopleInfoFragment(uuid);
        else {
            if (TYPELIST == 0)
                search(uuid, itemType, text);
            else {
                if (getArguments() != null) {
                    getArguments().putString(People.ID_PEOPLE, null);
                    getArguments().putString(Group.ID_GROUP, null);
                    getArguments().putString(Division.ID_DIVISION, null);
                    getArguments().putString(SEARCH_TEXT_KEY, null);
                    getArguments().putString(itemType, uuid);
                    getArguments().putString("NAME_TITLE", text);
                    initArguments();
                }
            }
        }
    }

    /**
     * An empty query is ignored. From the top-level list, the query opens a new PeopleListFragment
     * holding it under typeSearch, and that fragment's initArguments picks the list kind. Inside
     * any other list the presenter filters in place, and pull-to-refresh is turned off because
     * query is non-empty here.
     */
    private void search(String query, String typeSearch, String title) {

        if (!query.isEmpty()) {
            if (TYPELIST == 0) {
                Bundle bundle = new Bundle();
                bundle.putString(typeSearch, query);
                bundle.putString("NAME_TITLE", title);
                bundle.putBoolean("IS_SEARCH_RESULT", true);
                ((FragmentNavigator) getActivity()).replaceFragment(PeopleListFragment.class, bundle, FragmentType.LIST);
            } else {
                searchResults.setVisibility(View.VISIBLE);
                swipeRefreshLayout.setEnabled(query.isEmpty());
                presenter.filterList(query, typeSearch);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Wraps the section_list RecyclerView so onViewCreated can give it its layout manager and
     * adapter.
     */
    public static class ViewHolder {
        public final RecyclerView mRecyclerView;

        public ViewHolder(View view) {
            mRecyclerView = (RecyclerView) view.findViewById(R.id.section_list);
        }

        public void initViews(LayoutManager lm) {
            mRecyclerView.setLayoutManager(lm);
        }

        public void setAdapter(RecyclerView.Adapter<?> adapter) {
            mRecyclerView.setAdapter(adapter);
        }
    }

}
