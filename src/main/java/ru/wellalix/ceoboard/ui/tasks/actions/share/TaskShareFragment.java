/*
 * Hosts the task sharing screen. It forwards each user action from the people list, the add-people
 * row and the organization-share switch to TaskSharePresenter, and applies the presenter's view
 * calls to the adapter and switch. The presenter and adapter are built once in onCreate and kept
 * across view recreation, while the views are looked up again in each onViewCreated.
 */
package ru.wellalix.ceoboard.ui.tasks.actions.share;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import ru.wellalix.ceoboard.R;
import ru.wellalix.ceoboard.ui.abstracts.navigation.FragmentNavigator;
import ru.wellalix.ceoboard.ui.abstracts.navigation.FragmentType;
import ru.wellalix.ceoboard.ui.peoples.people_select.PeopleSelectFragment;
import ru.wellalix.ceoboard.ui.tasks.actions.TaskActionFragment;

public class TaskShareFragment extends TaskActionFragment implements TaskShareView {

    public static final String ARGUMENT_TASK_ID = "TASK ID";
    public static final String ARGUMENT_ORDER_ID = "ARGUMENT_ORDER_ID";
    private RecyclerView mRecyclerView;
    private SharePeopleAdapter mAdapter;
    private TaskSharePresenter mPresenter;
    private TextView mTitleToolbar;
    private SwitchCompat mOrganizationShareSwitch;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps the presenter and adapter through configuration changes, so
        // onCreate does not rebuild them. The arguments must hold both ids.
        setRetainInstance(true);
        mPresenter = new TaskSharePresenter(getArguments().getString(ARGUMENT_TASK_ID), getArguments().getString(ARGUMENT_ORDER_ID));
        // Row clicks are ignored; people are changed only through each row's spinner.
        mAdapter = new SharePeopleAdapter((data, position) -> {
        });
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates with the creation theme wrapped around the activity, so the layout resolves
        // that theme's attributes.
        Context context = new ContextThemeWrapper(getActivity(), R.style.CheckPointCreationTheme);
        return inflater.cloneInContext(context).inflate(R.layout.fragment_task_share, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mOrganizationShareSwitch = (SwitchCompat) view.findViewById(R.id.organization_share_switch);
        mTitleToolbar = (TextView) view.findViewById(R.id.titleToolBar);
        mTitleToolbar.setText(getString(R.string.share_title));
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Listeners are wired after the switch lookup they depend on and before the presenter
        // receives the view.
        setUpListeners();
        mPresenter.setView(this);
    }

    @Override
    protected void onAcceptClicked() {
        mPresenter.shareClicked();
    }

    private void setUpListeners() {
        // Adds the trailing add-people row to the list.
        mAdapter.setAction(R.string.task_share_action_name, R.drawable.ic_add, () -> {
            mPresenter.selectPeopleClicked();
        });
        mAdapter.setAcessRightsListener((newAccessRights, peopleId) -> {
            mPresenter.acessRightsChanged(peopleId, newAccessRights);
        });
        mAdapter.setOnDeleteListener(peopleId -> {
            mPresenter.peopleDeleted(peopleId);
        });
        mOrganizationShareSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            mPresenter.checkedStateChanged(isChecked);
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Presenter resources are freed only here, when the retained fragment is truly destroyed,
        // not in onDestroyView, which runs on every view teardown.
        mPresenter.freeResources();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        hideKeyBoard();
    }

    @Override
    public void showPeopleSelectDialog(String selectPeopleCommunicationToken, List<SharePeopleModel> preselectedPeople) {
        Bundle arguments = new Bundle();
        // A null preselection yields an empty id list, so the picker always receives the key.
        ArrayList<String> ids = new ArrayList<>();
        if (preselectedPeople != null) {
            for (SharePeopleModel people : preselectedPeople) {
                ids.add(people.getPeopleId());
            }
        }
        arguments.putString("COMMUNICATION TOKEN", selectPeopleCommunicationToken);
        arguments.putBoolean("SINGLE CHOICE", false);
        arguments.putStringArrayList("PRESELECTED IDS", ids);
        ((FragmentNavigator) getActivity()).replaceFragment(PeopleSelectFragment.class, arguments, FragmentType.CENTER);
    }

    @Override
    public void close() {
        // Closing goes through the activity's back handling rather than removing the fragment
        // directly.
        getActivity().onBackPressed();
    }

    @Override
    public void peopleDeleted(SharePeopleModel model) {
        mAdapter.removeItem(model);
    }

    @Override
    public void addSelectedPeople(SharePeopleModel model) {
        mAdapter.addItem(model);
    }

    @Override
    public void showSelectPeople(List<SharePeopleModel> selectedPeople) {
        mAdapter.setList(selectedPeople);
    }

    @Override
    public void setOrganizationShareSwitch(boolean isChecked) {
        // The switch always ends up visible with the given checked state; if the state changes,
        // setChecked also fires the listener, which reports it back to the presenter.
        mOrganizationShareSwitch.setVisibility(View.GONE);
        mOrganizationShareSwitch.setChecked(isChecked);
        mOrganizationShareSwitch.setVisibility(View.VISIBLE);
    }
}
