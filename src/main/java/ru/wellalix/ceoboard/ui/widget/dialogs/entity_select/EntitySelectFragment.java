/*
 * A full-screen fragment for picking entities from a list, with search. onCreate reads the
 * arguments into an adapter, a presenter and a selected-entities indicator before any view exists.
 * onViewCreated then binds the views, attaches itself to the presenter and asks it for data, so
 * the presenter's calls back through the view methods find the views ready. List taps go to the
 * presenter. The presenter drives the adapter and the indicator (chips, or a variant that does
 * nothing) through showEntityModels, entityChecked, entityUnchecked and setCheckedEntities. A
 * retained instance keeps the presenter and adapter state across configuration changes.
 */
package ru.wellalix.ceoboard.ui.widget.dialogs.entity_select;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lapism.searchview.view.SearchView;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import ru.wellalix.ceoboard.R;
import ru.wellalix.ceoboard.ui.abstracts.BaseFragment;
import ru.wellalix.ceoboard.ui.abstracts.BasePresenter;
import ru.wellalix.ceoboard.ui.widget.dialogs.entity_select.entity_indicator.ChipsEntityIndicator;
import ru.wellalix.ceoboard.ui.widget.dialogs.entity_select.entity_indicator.IndicatorContainerProvider;
import ru.wellalix.ceoboard.ui.widget.dialogs.entity_select.entity_indicator.NullSelectedEntityIndicator;
import ru.wellalix.ceoboard.ui.widget.dialogs.entity_select.entity_indicator.SelectedEntitiesIndicator;
import ru.wellalix.ceoboard.ui.widget.dialogs.entity_select.list.EntitySelectAdapter;
import ru.wellalix.ceoboard.ui.widget.dialogs.entity_select.util.CheckingStyle;
import ru.wellalix.ceoboard.ui.widget.dialogs.entity_select.util.EntityType;
import ru.wellalix.ceoboard.ui.widget.dialogs.entity_select.util.EntityViewModel;
import ru.wellalix.ceoboard.ui.widget.dialogs.entity_select.util.SelectIndicatorType;

public class EntitySelectFragment extends BaseFragment
        implements EntitySelectView, BasePresenter.BackPress, IndicatorContainerProvider {

    //region constants
    public static final String ARGUMENT_SELECTED_IDS = "SELECTED IDS";

    public static final String ARGUMENT_COMMUNICATION_TOKEN = "COMMUNICATION TOKEN";

    public static final String ARGUMENT_ENTITY_TYPE = "ENTITY TYPE";

    public static final String ARGUMENT_CHECKING_STYLE = "CHECKING STYLE";

    public static final String ARGUMENT_TITLE = "TITLE";

    public static final String ARGUMENT_SELECT_INDICATOR_TYPE = "SELECT INDICATOR";

    public static final String ARGUMENT_SINGLE_SELECT = "SINGLE SELECT";

    public static final String ARGUMENT_DICTIONARY_ID = "DICTIONARY ID";
    //endregion

    //region view
    private TextView mTitle;

    private TextView mResultsQuantity;
    private ViewGroup mResultsLayout;
    private Toolbar mToolbar;
    private RecyclerView mRecyclerView;
    //endregion

    //region other
    private EntitySelectPresenter mPresenter;
    private EntitySelectAdapter mAdapter;
    private SelectedEntitiesIndicator mSelectedEntityIndicator;
    //endregion

    //region lifecycle
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate is not run again on recreation, so the adapter, presenter and selection
        // survive; only onViewCreated rebinds them to the new views.
        setRetainInstance(true);
        setupAdapter();
        setupPresenter();
        setupSelectedEntityIndicator();
    }

    /**
     * Any value other than CHIPS, including a missing argument, gets the indicator variant that
     * does nothing. The container provider is this fragment, so the indicator's view work must
     * wait until the view exists.
     */
    private void setupSelectedEntityIndicator(){
        SelectIndicatorType passedType = (SelectIndicatorType) getArguments().getSerializable(ARGUMENT_SELECT_INDICATOR_TYPE);
        if (passedType == SelectIndicatorType.CHIPS){
            mSelectedEntityIndicator = new ChipsEntityIndicator();
        } else {
            mSelectedEntityIndicator = new NullSelectedEntityIndicator();
        }
        mSelectedEntityIndicator.setContainerProvider(this);
    }

    protected void setupAdapter(){
        // The adapter forwards taps to entityClicked, and from there to the presenter.
        mAdapter = new EntitySelectAdapter(this::entityClicked);
        mAdapter.setCheckingType(getCheckingStyle());
        // getBoolean defaults to false, so multi-select is used when the argument is absent; the
        // presenter receives the same flag.
        mAdapter.setSingleSelect(getArguments().getBoolean(ARGUMENT_SINGLE_SELECT));
    }

    private CheckingStyle getCheckingStyle(){
        CheckingStyle style = (CheckingStyle) getArguments().getSerializable(ARGUMENT_CHECKING_STYLE);
        // An absent or null style falls back to CHECKBOX.
        if (style == null){
            style = CheckingStyle.CHECKBOX;
        }
        return style;
    }



    protected void setupPresenter() {
        mPresenter = new EntitySelectPresenter();
        mPresenter.setEntityType((EntityType) getArguments().getSerializable(ARGUMENT_ENTITY_TYPE));
        // getStringArrayList returns null when absent, and that null reaches the presenter
        // unchanged.
        mPresenter.setPreselectedIds(getArguments().getStringArrayList(ARGUMENT_SELECTED_IDS));
        mPresenter.setSingleSelect(getArguments().getBoolean(ARGUMENT_SINGLE_SELECT));
        mPresenter.setDictionaryId(getArguments().getString(ARGUMENT_DICTIONARY_ID));
        mPresenter.setCommunicationToken(getArguments().getString(ARGUMENT_COMMUNICATION_TOKEN));
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, final @Nullable ViewGroup container, @Nullable final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_entity_select, container, false);
    }

    @Override
    public void onViewCreated(final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mToolbar = (Toolbar) view.findViewById(R.id.toolbar);
        mTitle = (TextView) view.findViewById(R.id.titleToolBar);
        mResultsQuantity = (TextView) view.findViewById(R.id.fragment_people_list_search_results_quantity);
        mResultsLayout = (ViewGroup) view.findViewById(R.id.fragment_people_list_search_results);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.list);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.setAdapter(mAdapter);

        setUpSearchView();
        setUpViews();
        // Called after the views are bound, because the indicator looks up its container through
        // getIndicatorContainer.
        mSelectedEntityIndicator.viewCreated();
        mSelectedEntityIndicator.setEntityRemovedFromIndicatorListener(
                id -> mPresenter.entityDeselected(id)
        );

        // The view is attached before data is requested, so the results have somewhere to go.
        mPresenter.setView(this);
        mPresenter.getData();


        // Returning true consumes touches that reach the root view instead of passing them on.
        getView().setOnTouchListener((view1, motionEvent) -> true);
    }

    private void setUpSearchView() {
        setupSearchInFragment();

        // Showing and then hiding without animation leaves the search view hidden at start.
        searchView.show(false);
        searchView.hide(false);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(final String query) {
                mPresenter.searchQueryChanged(query);
                // Submitting hides the search view, which triggers onSearchViewClosed. The flag
                // tells that method to keep the submitted query and its results.
                skip = true;
                searchView.hide(true);
                return true;
            }

            @Override
            public boolean onQueryTextChange(final String query) {
                mPresenter.searchQueryChanged(query);
                return true;
            }
        });
    }

    /**
     * Set only by a submit and cleared by the next close. A close without it (the user dismissing
     * search) clears the query and the results.
     */
    boolean skip;

    @Override
    public void onSearchViewClosed() {
        super.onSearchViewClosed();
        if (skip) {
            skip = false;
        } else {
            searchView.setTextQuery("");
            mPresenter.clearSearchResults();
        }
    }

    @Override
    protected void setupSearchInFragment() {
        super.setupSearchInFragment();
        // Removes the dimming shadow the search view draws behind itself.
        searchView.setShadowColor(Color.TRANSPARENT);
    }

    private void setUpViews() {
        mTitle.setText(getArguments().getString(ARGUMENT_TITLE));
        mToolbar.inflateMenu(R.menu.menu_entity_select_fragment);
        // Returns true for every item, so items other than search and accept are consumed without
        // any action.
        mToolbar.setOnMenuItemClickListener(item -> {
            if (item.getItemId() == R.id.action_search) {
                searchView.show(true);
            } else if (item.getItemId() == R.id.action_accept) {
                mPresenter.acceptClicked();
            }
            return true;
        });
        mToolbar.setNavigationOnClickListener(v -> close());
    }
    //endregion

    private void entityClicked(EntityViewModel data, int position) {
        mPresenter.entityChecked(data);
    }

    //region is a view
    @Override
    public void showEntityModels(final List<EntityViewModel> entityViewModels) {
        mAdapter.setList(entityViewModels);
    }

    @Override
    public void showSearchResults(List<EntityViewModel> entityViewModels) {
        mAdapter.setList(entityViewModels);
        mResultsLayout.setVisibility(View.VISIBLE);
        // The count is the size of the given list, so three matches show "3".
        mResultsQuantity.setText(String.valueOf(entityViewModels.size()));
    }

    @Override
    public void close() {
        // Frees presenter resources before the back press removes this fragment.
        mPresenter.freeResources();
        getActivity().onBackPressed();
    }

    @Override
    public void hideSearchResults() {
        mResultsLayout.setVisibility(View.GONE);
    }

    @Override
    public void clearSearchView() {
        searchView.hide(true);
        searchView.setTextQuery("");
    }

    @Override
    public void entityChecked(EntityViewModel data) {
        // On a check only the indicator is updated here.
        mSelectedEntityIndicator.addEntity(data);
    }

    @Override
    public void entityUnchecked(EntityViewModel data) {
        // Unlike a check, an uncheck also clears the adapter's row, because it can start from the
        // indicator rather than a tap in the list.
        mSelectedEntityIndicator.removeEntity(data);
        mAdapter.uncheckEntityModel(data);
    }

    @Override
    public void setCheckedEntities(Set<EntityViewModel> selectedModels) {
        // The adapter marks rows by id, while the indicator takes the models themselves.
        List<String> preselectedIds = new ArrayList<>();
        for (EntityViewModel model : selectedModels){
            preselectedIds.add(model.getId());
        }
        mAdapter.setCheckedIds(preselectedIds);
        mSelectedEntityIndicator.addEntities(selectedModels);
    }
    //endregion

    @Override
    public boolean actionPressOnFragment() {
        // Back handling is left entirely to the presenter, and its result is returned as is.
        return mPresenter.backPressed();
    }

    @Override
    public ViewGroup getIndicatorContainer() {
        // Needs the fragment's view, so it works only after onCreateView.
        return (ViewGroup) getView().findViewById(R.id.content);
    }
}
