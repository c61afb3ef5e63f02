/*
 * Base for the people, group and division list screens. It builds a toolbar spinner whose
 * positions 0, 1 and 2 switch between those three list fragments, and it keeps a spinner-enabled
 * flag across saved state. It also opens contact search, with the current screen's entity type as
 * the first type in the results. Subclasses report their own spinner position so the spinner opens
 * on them. All navigation goes through the hosting activity cast to FragmentNavigator.
 */
package ru.wellalix.ceoboard.ui.peoples;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import ru.wellalix.ceoboard.R;
import ru.wellalix.ceoboard.models.entity.Division;
import ru.wellalix.ceoboard.models.entity.Group;
import ru.wellalix.ceoboard.models.entity.People;
import ru.wellalix.ceoboard.ui.ToolbarSpinnerSupporter;
import ru.wellalix.ceoboard.ui.abstracts.BaseFragment;
import ru.wellalix.ceoboard.ui.abstracts.navigation.FragmentNavigator;
import ru.wellalix.ceoboard.ui.abstracts.navigation.FragmentType;
import ru.wellalix.ceoboard.ui.divisions.DivisionListFragment;
import ru.wellalix.ceoboard.ui.groups.GroupListFragment;
import ru.wellalix.ceoboard.ui.searchcontacts.SearchContactsFragment;
import ru.wellalix.ceoboard.ui.widget.filter.FilterAdapter;
import ru.wellalix.ceoboard.ui.widget.filter.FilterItem;

public abstract class PeopleBaseFragment extends BaseFragment implements ToolbarSpinnerSupporter<PeoplesFilterItem> {

    private static final String IS_SPINNER_ENABLED_KEY = "IS_SPINNER_ENABLED_KEY";
    /**
     * Bundle key under which onSearchViewClicked passes the entity type for the search screen.
     */
    public static final String FIRST_TYPE_IN_RESULTS_KEY = "first_type_key";
    protected boolean isSpinnerEnabled = true;

    @Override
    public FilterAdapter getAdapter() {
        // Builds one filter entry per string in the array resource, so that array's order must
        // match the positions handled in onFilterChanged.
        List<FilterItem> filterItems = new ArrayList<>();
        String[] names = getResources().getStringArray(R.array.action_bar_spinner);
        for (int i = 0; i < names.length; i++) {
            filterItems.add(new FilterItem(names[i]));
        }
        FilterAdapter adapter = new FilterAdapter(this::onFilterChanged);
        adapter.setList(filterItems);
        // Preselects the subclass's own entry, so the spinner shows the screen that is open.
        adapter.setSelectedPosition(getSpinnerSelectionPosition());
        return adapter;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putBoolean(IS_SPINNER_ENABLED_KEY, isSpinnerEnabled);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            // If the key is missing, the current value is kept as the default.
            isSpinnerEnabled = savedInstanceState.getBoolean(IS_SPINNER_ENABLED_KEY, isSpinnerEnabled);
        }
    }

    @Override
    public boolean isSpinnerEnabled() {
        return isSpinnerEnabled;
    }

    @Override
    public void setSpinnerEnabled(boolean isEnabled) {
        this.isSpinnerEnabled = isEnabled;
    }

    private void onFilterChanged(FilterItem filterItem, int position) {
        // A detached fragment has no activity to navigate with, so the choice is ignored.
        if (getActivity() != null) {
            // Position 0 opens people, 1 groups and 2 divisions, and any other position does
            // nothing. Each instanceof check stops the screen from replacing itself; for example,
            // choosing 0 while on PeopleListFragment changes nothing.
            switch (position) {
                case 0:
                    if (!(this instanceof PeopleListFragment)) {
                        ((FragmentNavigator) getActivity()).replaceFragment(PeopleListFragment.class,
                                null, FragmentType.LIST);
                    }
                    break;
                case 1:
                    if (!(this instanceof GroupListFragment)) {
                        ((FragmentNavigator) getActivity()).replaceFragment(GroupListFragment.class,
                                null, FragmentType.LIST);
                    }
                    break;
                case 2:
                    if (!(this instanceof DivisionListFragment)) {
                        ((FragmentNavigator) getActivity()).replaceFragment(DivisionListFragment.class,
                                null, FragmentType.LIST);
                    }
                    break;
            }
        }
    }

    @Override
    protected void onSearchViewClicked() {
        // Hides the search view before leaving this screen.
        if (searchView != null) {
            searchView.hide(false);
        }

        // Defaults to people. Group and division screens override it, so search started from
        // GroupListFragment gets Group.ID_GROUP.
        String firstTypeSearch = People.ID_PEOPLE;
        if (this instanceof GroupListFragment) {
            firstTypeSearch = Group.ID_GROUP;
        } else if (this instanceof DivisionListFragment) {
            firstTypeSearch = Division.ID_DIVISION;
        }

        Bundle bundle = new Bundle();
        bundle.putString(FIRST_TYPE_IN_RESULTS_KEY, firstTypeSearch);
        bundle.putBoolean("ADD_TO_STACK", true);

        ((FragmentNavigator) getActivity()).replaceFragment(SearchContactsFragment.class, bundle, FragmentType.LIST);
    }

    /**
     * Index of this screen among the spinner entries, using the same 0/1/2 order as
     * onFilterChanged.
     */
    protected abstract int getSpinnerSelectionPosition();
}
