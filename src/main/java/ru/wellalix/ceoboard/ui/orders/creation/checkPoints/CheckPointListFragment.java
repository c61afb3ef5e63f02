/*
 * Shows the checkpoints chosen for an order as a numbered list, with an empty-state placeholder
 * and a button to add a new one. onCreate builds the presenter and adapter and hands the presenter
 * any checkpoints passed in the arguments. onViewCreated wires up the views and only then attaches
 * itself to the presenter, which fills the adapter and toggles the placeholder. Tapping a row or
 * the button opens a CheckPointFragment through the hosting activity, and onDestroy releases the
 * presenter.
 */
package ru.wellalix.ceoboard.ui.orders.creation.checkPoints;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import ru.wellalix.ceoboard.R;
import ru.wellalix.ceoboard.models.entity.orders.people.CustomCheckpoint;
import ru.wellalix.ceoboard.ui.abstracts.BaseFragment;
import ru.wellalix.ceoboard.ui.abstracts.navigation.FragmentNavigator;
import ru.wellalix.ceoboard.ui.abstracts.navigation.FragmentType;
import ru.wellalix.ceoboard.ui.abstracts.placeholders.CustomPlaceholder;
import ru.wellalix.ceoboard.ui.orders.creation.checkPoints.creation.CheckPointFragment;

public class CheckPointListFragment extends BaseFragment implements CheckPointListView {

    /**
     * Key of the parcelable checkpoint list read in onCreate. The fragment must have an arguments
     * bundle, but the list under this key may be absent.
     */
    public static final String ARGUMENT_SELECTED_CHECKPOINTS = "SELECTED CHECKPOINTS";

    private RecyclerView mCheckPointList;
    private CheckPointAdapter mAdapter;
    private CheckPointListPresenter mPresenter;
    private FloatingActionButton mFab;
    private TextView mTitle;
    private ViewGroup mPlaceholderContainer;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPresenter = new CheckPointListPresenter();
        // The delete callback drops the position, because the presenter removes the checkpoint by
        // equality.
        mAdapter = new CheckPointAdapter(mPresenter::onPointClick, (data, position) -> mPresenter.checkpointDeleted(data));
        // No view is attached yet, so this only fills the presenter's list; it reaches the screen
        // when setView runs in onViewCreated.
        mPresenter.setPreselectedCheckpoints(getArguments().getParcelableArrayList(ARGUMENT_SELECTED_CHECKPOINTS));
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_order_check_point_list, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mCheckPointList = (RecyclerView) view.findViewById(R.id.checkpointsList);
        mFab = (FloatingActionButton) view.findViewById(R.id.fab);
        mTitle = (TextView) view.findViewById(R.id.titleToolBar);
        // Returning true consumes every touch on the content container, so touches on empty areas
        // are not passed on to views behind it.
        view.findViewById(R.id.content_container).setOnTouchListener((v, event) -> true);
        mPlaceholderContainer = (ViewGroup) view.findViewById(R.id.container_placeholder);
        CustomPlaceholder.inflate(getContext(), mPlaceholderContainer, R.drawable.placeholder_road, getString(R.string.check_point_placeholder_message));

        mFab.setOnClickListener(v ->
                mPresenter.addNewCheckpointClicked()
        );

        mCheckPointList.setLayoutManager(new LinearLayoutManager(getContext()));
        mCheckPointList.setAdapter(mAdapter);
        // This must come after the adapter is attached and the placeholder is inflated, because
        // setView immediately pushes the list and placeholder state to this fragment.
        mPresenter.setView(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The title is set again each time the fragment resumes.
        mTitle.setText(getString(R.string.check_point_list_title));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the presenter from the event bus; the presenter lives as long as the
        // fragment, not as long as its view.
        mPresenter.freeResources();
    }

    @Override
    public void openCheckPointDialog(CustomCheckpoint customCheckpoint) {
        Bundle arguments = new Bundle();
        if (customCheckpoint != null) {
            arguments.putString("ARG_POINT_ID", customCheckpoint.getId());
            arguments.putLong("ARG_POINT_DATE", customCheckpoint.getDeadline());
            arguments.putString("ARG_POINT_THEME", customCheckpoint.getHeader());
            arguments.putString("ARG_POINT_DESCRIPTION", customCheckpoint.getDescription());
        }
        ((FragmentNavigator) getActivity()).addFragment(CheckPointFragment.class, arguments, FragmentType.CENTER);
    }

    @Override
    public void setCheckpoints(List<CustomCheckpoint> checkpointList) {
        mAdapter.setList(checkpointList);
    }

    @Override
    public void showNoCheckpointsPlaceholder(boolean isShow) {
        mPlaceholderContainer.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }
}
