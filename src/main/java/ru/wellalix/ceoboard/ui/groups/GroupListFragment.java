/*
 * Screen listing groups, either as a multi-select picker or as a browsing list, chosen by the
 * IS_SELECT argument. The retained fragment keeps its presenter and adapter across recreation;
 * onCreateView sets up the toolbar, list and refresh control, attaches the presenter and requests
 * data. Accepting in picker mode sends the flagged groups to the presenter, which posts them and
 * calls closeFragment. A row tap in browse mode opens the people list for that group.
 * onDestroyView detaches the view, which also unregisters the presenter from the bus.
 */
package ru.wellalix.ceoboard.ui.groups;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import ru.wellalix.ceoboard.R;
import ru.wellalix.ceoboard.models.entity.Group;
import ru.wellalix.ceoboard.ui.abstracts.adapters.BaseAdapter;
import ru.wellalix.ceoboard.ui.abstracts.navigation.FragmentNavigator;
import ru.wellalix.ceoboard.ui.abstracts.navigation.FragmentType;
import ru.wellalix.ceoboard.ui.peoples.PeopleBaseFragment;
import ru.wellalix.ceoboard.ui.peoples.PeopleListFragment;

/**
 * Список групп.
 */
public class GroupListFragment extends PeopleBaseFragment implements BaseAdapter.OnItemClickListener<Group>, GroupListView {
    public static final String TAG = "GroupListFragment";
    private RecyclerView mList;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private GroupListAdapter mAdapter;

    private GroupListPresenter presenter;

    private Toolbar mToolbar;

    public static final String IS_SELECT = "IS_SELECT";
    public static final String LIST_SELECTED = "LIST_SELECTED";
    private boolean isSelect = false;
    private ArrayList<String> list = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (presenter == null) {
            presenter = new GroupListPresenter();
        }
        // Both modes opt into the options menu here, so onCreateOptionsMenu also runs in picker
        // mode.
        setHasOptionsMenu(true);
        setRetainInstance(true);

        if (getArguments() != null && getArguments().getBoolean(IS_SELECT)) {
            isSelect = true;
            // getStringArrayList gives null when LIST_SELECTED is missing, and the adapter
            // iterates it in setList, so picker callers must supply it.
            list = getArguments().getStringArrayList(LIST_SELECTED);

        } else {
            setHasOptionsMenu(true);
        }
        mAdapter = new GroupListAdapter(this, isSelect, list);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView;
        if (isSelect) {
            // Picker mode reuses the division picker layout with its own toolbar; browse mode
            // borrows the activity's toolbar.
            rootView = inflater.inflate(R.layout.fragment_division_list, container, false);
            mToolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
            mToolbar.setTitle(R.string.string_groups);

            // Clearing before inflating keeps the accept item from doubling when the retained
            // fragment builds a new view.
            mToolbar.getMenu().clear();

            mToolbar.inflateMenu(R.menu.menu_notification_create);
            mToolbar.setNavigationIcon(R.drawable.ic_arrow_back_white);
            mToolbar.setNavigationOnClickListener(v -> getActivity().onBackPressed());
        } else {
            rootView = inflater.inflate(R.layout.fragment_emp_list, container, false);
            mToolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
            mToolbar.setTitle("");
        }

        mToolbar.setOnMenuItemClickListener(item -> {
            switch (item.getItemId()) {
                case R.id.action_accept:
                    presenter.sendData(mAdapter.getListSelected());
                    break;
                // The search item is reported as handled without doing anything here.
                case R.id.action_search:
                    return true;
            }
            return false;
        });


        mSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.primary, R.color.primary, R.color.primary, R.color.primary);
        // startUpdate only hides the spinner, and the gesture is disabled on the next line anyway.
        mSwipeRefreshLayout.setOnRefreshListener(() -> presenter.startUpdate());
        mSwipeRefreshLayout.setEnabled(false);

        mAdapter.setListener(this);
        mList = (RecyclerView) rootView.findViewById(R.id.section_list);
        mList.setLayoutManager(new GridLayoutManager(getActivity(), 1, GridLayoutManager.VERTICAL, false));
        mList.setAdapter(mAdapter);

        presenter.setView(this);
        // A retained picker keeps its loaded items and checks, so it fetches only while empty;
        // browse mode always fetches.
        if (isSelect && mAdapter.getList().size() == 0) {
            presenter.getData();
        }
        if (!isSelect) {
            setupSearchInActivity();
            presenter.getData();
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!isSelect) {
            getActivity().setTitle(getResources().getString(R.string.string_group_title));
        }
    }

    @Override
    protected int getSpinnerSelectionPosition() {
        // Index reported to the base class for its spinner; the division list reports 2.
        return 1;
    }

    @Override
    public boolean isSpinnerFullscreen() {
        return false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The activity's toolbar outlives this view, so its menu is cleared on teardown.
        if (mToolbar != null) {
            mToolbar.getMenu().clear();
        }

        if (presenter != null) {
            // Passing null also unregisters the presenter from the bus.
            presenter.setView(null);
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

    @Override
    public void onItemClick(Group data, int position) {
        Bundle bundle = new Bundle();
        // The tapped group's id and title go to PeopleListFragment under Group.ID_GROUP and
        // NAME_TITLE.
        bundle.putString(Group.ID_GROUP, mAdapter.getItemAt(position).getId());
        bundle.putString("NAME_TITLE", mAdapter.getItemAt(position).getTitle());
        ((FragmentNavigator) getActivity()).replaceFragment(PeopleListFragment.class, bundle, FragmentType.LIST);
    }

    @Override
    public void displayList(List<Group> list) {
        // Called after each successful load; the adapter applies and clears the preselected ids
        // here.
        mAdapter.setList(list);
    }

    @Override
    public void setRefreshing(boolean b) {
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setRefreshing(b);
        }
    }

    @Override
    public void closeFragment() {
        // Uses the activity's back handling, as the toolbar arrow does.
        getActivity().onBackPressed();
    }
}
