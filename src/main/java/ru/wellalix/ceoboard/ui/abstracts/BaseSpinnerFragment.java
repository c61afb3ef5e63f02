/*
 * Base fragment for screens with a toolbar spinner: it builds the spinner's filter adapter from a
 * string array, shows or hides the toolbar arrow view on resume, and keeps the spinner-enabled
 * flag across recreation. Subclasses pick the selected position through
 * getSpinnerSelectionPosition.
 */
package ru.wellalix.ceoboard.ui.abstracts;

import android.os.Bundle;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import ru.wellalix.ceoboard.R;
import ru.wellalix.ceoboard.ui.ToolbarSpinnerSupporter;
import ru.wellalix.ceoboard.ui.peoples.PeoplesFilterItem;
import ru.wellalix.ceoboard.ui.widget.filter.FilterAdapter;
import ru.wellalix.ceoboard.ui.widget.filter.FilterItem;

/**
 * Abstract parent for all fragments that use the spinner in the toolbar
 */

public abstract class BaseSpinnerFragment extends BaseFragment implements ToolbarSpinnerSupporter<PeoplesFilterItem> {

    private static final String IS_SPINNER_ENABLED_KEY = "IS_SPINNER_ENABLED_KEY";

    /**
     * Determines if spinner is enabled (made visible) in toolbar
     * True by default
     */
    protected boolean isSpinnerEnabled = true;

    @Override
    public FilterAdapter getAdapter() {
        List<FilterItem> items = new ArrayList<>();
        String[] stringArray = getResources().getStringArray(R.array.action_bar_spinner);
        // Each string becomes one filter item, in array order, so spinner positions match array
        // indexes.
        for (int i  = 0; i < stringArray.length; i++) {
            items.add(new FilterItem(stringArray[i]));
        }
        final FilterAdapter filterAdapter = new FilterAdapter(this::onFilterChanged);
        filterAdapter.setList(items);
        // The subclass position is applied after the list is set, so it should be a valid index
        // into that array.
        filterAdapter.setSelectedPosition(getSpinnerSelectionPosition());
        return filterAdapter;
    }

    /**
     * Gets what position in spinner should be set as selected
     *
     * @return integer corresponding to the position
     */
    protected abstract int getSpinnerSelectionPosition();

    @Override
    public void onResume() {
        super.onResume();
        // set the visibility
        View viewById = getActivity().findViewById(R.id.ivArrow);
        int visibility = isSpinnerEnabled ? View.VISIBLE : View.GONE;
        viewById.setVisibility(visibility);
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
            // The current value is the default, so a bundle without the key leaves the flag
            // unchanged.
            isSpinnerEnabled = savedInstanceState.getBoolean(IS_SPINNER_ENABLED_KEY,
                    isSpinnerEnabled);
        }
    }

    @Override
    public boolean isSpinnerEnabled() {
        return isSpinnerEnabled;
    }

    @Override
    public void setSpinnerEnabled(boolean spinnerEnabled) {
        isSpinnerEnabled = spinnerEnabled;
    }

    private void onFilterChanged(FilterItem filterItem, int position) {
        // Returns without effect when the fragment is no longer attached to an activity.
        if (getActivity() == null) {
            return;
        }

    }

}
