/*
 * Screen listing divisions, either as a multi-select picker or as a browsing list, chosen by the
 * IS_SELECT argument. onCreate builds the presenter and adapter and retains the instance, so both
 * survive recreation; onCreateView wires the toolbar, list and presenter, then asks for data. In
 * picker mode the accept item passes the flagged divisions to the presenter, which posts them and
 * closes the screen through closeFragment. In browse mode a row tap opens the people list for that
 * division. onDestroyView detaches the presenter's view so late results are dropped.
 */
package ru.wellalix.ceoboard.ui.divisions;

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
import ru.wellalix.ceoboard.models.entity.Division;
import ru.wellalix.ceoboard.ui.abstracts.adapters.BaseAdapter;
import ru.wellalix.ceoboard.ui.abstracts.navigation.FragmentNavigator;
import ru.wellalix.ceoboard.ui.abstracts.navigation.FragmentType;
import ru.wellalix.ceoboard.ui.peoples.PeopleBaseFragment;
import ru.wellalix.ceoboard.ui.peoples.PeopleListFragment;

public class DivisionListFragment extends PeopleBaseFragment implements BaseAdapter.OnItemClickListener<Division>, DivisionListView {
    public static final String TAG = DivisionListFragment.class.getSimpleName();
    /**
     * Argument key; true turns the screen into a picker with its own toolbar and checkboxes.
     */
    public static final String IS_SELECT = "IS_SELECT";
    /**
     * Argument key for the ids of divisions to show as already checked in picker mode.
     */
    public static final String LIST_SELECTED = "LIST_SELECTED";
    private RecyclerView mList;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private DivisionListAdapter mAdapter;
    private DivisionListPresenter presenter;
    private boolean isSelect = false;
    private Toolbar mToolbar;
    /**
     * Starts empty so the adapter gets a non-null list when browsing.
     */
    private ArrayList<String> list = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The retained fragment keeps its presenter across recreation, and this check stops a
        // second one from being made.
        if (presenter == null) {
            presenter = new DivisionListPresenter();
        }
        setRetainInstance(true);

        if (getArguments() != null && getArguments().getBoolean(IS_SELECT)) {
            isSelect = true;
            // getStringArrayList returns null when the key is absent, and the adapter iterates
            // this list in setList, so picker callers must pass LIST_SELECTED.
            list = getArguments().getStringArrayList(LIST_SELECTED);

        } else {
            // Only browse mode joins the activity's options menu, where onCreateOptionsMenu adds
            // the search.
            setHasOptionsMenu(true);
        }
        mAdapter = new DivisionListAdapter(this, isSelect, list);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView;
        // Picker mode inflates a layout with its own toolbar, title and back arrow; browse mode
        // borrows the activity's toolbar and blanks its title.
        if (isSelect) {
            rootView = inflater.inflate(R.layout.fragment_division_list, container, false);
            mToolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
            mToolbar.setTitle(R.string.string_division);

            // Clearing first stops the accept menu from being added twice when the retained
            // fragment builds its view again.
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
                    // Only action_accept is acted on; the listener still returns false.
                    presenter.sendData(mAdapter.getListSelected());
                    break;
            }
            return false;
        });

        mSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.primary, R.color.primary, R.color.primary, R.color.primary);
        mSwipeRefreshLayout.setOnRefreshListener(() -> {});
        // The refresh gesture is disabled and its listener does nothing, so the spinner appears
        // only through setRefreshing.
        mSwipeRefreshLayout.setEnabled(false);

        mAdapter.setListener(this);
        mList = (RecyclerView) rootView.findViewById(R.id.section_list);
        mList.setLayoutManager(new GridLayoutManager(getActivity(), 1, GridLayoutManager.VERTICAL, false));
        mList.setAdapter(mAdapter);

        presenter.setView(this);
        // In picker mode the retained adapter keeps its items and checks across recreation, so
        // data loads only while the adapter is empty; browse mode reloads every time.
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
            getActivity().setTitle(getResources().getString(R.string.text_ddefisions));
        }
    }

    @Override
    protected int getSpinnerSelectionPosition() {
        // Index reported to the base class for its spinner; the group list reports 1.
        return 2;
    }

    @Override
    public boolean isSpinnerFullscreen() {
        return false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // In browse mode the toolbar belongs to the activity and outlives this view, so its menu
        // is cleared here.
        if (mToolbar != null) {
            mToolbar.getMenu().clear();
        }

        if (presenter != null) {
            // With the view detached, the presenter's null checks discard results that arrive
            // afterwards.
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
    public void onItemClick(Division data, int position) {
        Bundle bundle = new Bundle();
        // The id and title of the tapped row go to PeopleListFragment under Division.ID_DIVISION
        // and NAME_TITLE.
        bundle.putString(Division.ID_DIVISION, mAdapter.getItemAt(position).getId());
        bundle.putString("NAME_TITLE", mAdapter.getItemAt(position).getTitle());
        ((FragmentNavigator) getActivity()).replaceFragment(PeopleListFragment.class, bundle, FragmentType.LIST);
    }

    @Override
    public void displayList(List<Division> list) {
        // Called by the presenter after each load; the adapter applies the preselected ids here.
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
        // Closes through the activity's back handling, the same path as the toolbar arrow.
        getActivity().onBackPressed();
    }
}
