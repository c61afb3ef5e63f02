/*
 * Screen listing the user's teams and invites, backed by TeamListPresenter and TeamListAdapter.
 * The fragment is retained, so one presenter survives configuration changes. Views and adapter are
 * rebuilt in onCreateView and onViewCreated; the view is attached to the presenter last and
 * detached in onDestroyView. Calls through TeamListView update the adapter, progress and
 * placeholders. Row clicks either toggle invite buttons or open a team, and accept or reject
 * clicks go back to the presenter.
 */
package ru.wellalix.ceoboard.ui.team;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import java.util.List;

import ru.wellalix.ceoboard.R;
import ru.wellalix.ceoboard.models.entity.Team;
import ru.wellalix.ceoboard.ui.abstracts.BaseFragment;
import ru.wellalix.ceoboard.ui.abstracts.ProgressDeterminate;
import ru.wellalix.ceoboard.ui.abstracts.navigation.FragmentNavigator;
import ru.wellalix.ceoboard.ui.abstracts.navigation.FragmentType;
import ru.wellalix.ceoboard.ui.team.details.TeamFragment;

public class TeamListFragment extends BaseFragment implements TeamListView {

    private TeamListPresenter teamListPresenter;
    private TeamListAdapter teamListAdapter;
    private ProgressBar linearProgressBar;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance, and with it the presenter, across configuration changes, so
        // onCreate and the presenter creation run once.
        setRetainInstance(true);
        teamListPresenter = new TeamListPresenter();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_team_list, container, false);
        linearProgressBar = (ProgressBar) rootView.findViewById(R.id.progress_bar);
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        swipeRefreshLayout.setColorSchemeResources(R.color.primary, R.color.primary,
                R.color.primary, R.color.primary);
        // Pull to refresh asks the presenter to reload.
        swipeRefreshLayout.setOnRefreshListener(teamListPresenter::refresh);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Each recreated view gets a fresh, empty adapter until updateData fills it.
        teamListAdapter = new TeamListAdapter(this::onClick, this::onAcceptClick, this::onRejectClick);
        recyclerView.setAdapter(teamListAdapter);
        // Attached only after the adapter exists, since callbacks such as updateData use it.
        teamListPresenter.setView(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detached so the presenter stops calling into views that are gone.
        teamListPresenter.setView(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        getActivity().setTitle(getString(R.string.drawer_teams));
    }

    /**
     * Back from a team (which may have just been left): the list is read again.
     */
    @Override
    public void onShowOnScreen() {
        super.onShowOnScreen();
        // Refreshes only while the view exists, because results are shown in it.
        if (getView() != null) {
            teamListPresenter.refresh();
        }
    }

    @Override
    public void setLoading(boolean loading) {
        // progressDeterminate is created lazily on the first call.
        if (progressDeterminate == null) {
            progressDeterminate = new ProgressDeterminate();
        }
        // Pull to refresh is disabled while loading, and its own spinner is stopped at once, since
        // the linear progress bar shows the loading.
        swipeRefreshLayout.setEnabled(!loading);
        swipeRefreshLayout.setRefreshing(false);
        progressDeterminate.startOrUpdate(loading, linearProgressBar);
    }

    @Override
    public void updateData(List<Team> teamList) {
        teamListAdapter.setList(teamList);
        // The adapter's setList does not notify, so the full redraw is requested here.
        teamListAdapter.notifyDataSetChanged();
    }

    @Override
    public void showNoData() {
        // The placeholder goes into placeholder_container, and a tap on it retries through
        // refresh.
        showNoDataInformation((ViewGroup) getView().findViewById(R.id.placeholder_container),
                v -> teamListPresenter.refresh());
    }

    @Override
    public void showNoConnection() {
        showNoConnectionInformation((ViewGroup) getView().findViewById(R.id.placeholder_container),
                v -> teamListPresenter.refresh());
    }

    @Override
    public void hidePlaceholders() {
        hidePlaceholder((ViewGroup) getView().findViewById(R.id.placeholder_container));
    }

    @Override
    public void enableInviteButtons(boolean enable) {
        teamListAdapter.enableInviteButtons(enable);
    }

    @Override
    public void inviteAccepted(Team team) {
        teamListAdapter.acceptInvite(team);
    }

    @Override
    public void inviteRejected(Team team) {
        teamListAdapter.rejectInvite(team);
    }

    private void onClick(Team team, int position) {
        // A tap on an invite toggles its accept and reject buttons; a tap on a joined team opens
        // it.
        if (team != null && team.isInvite()) {
            teamListAdapter.selectInvite(position);
        } else {
            openTeam(team);
        }
    }

    private void openTeam(Team team) {
        Bundle bundle = new Bundle();
        // Passed to TeamFragment as arguments: the team under KEY_TEAM and ADD_TO_STACK set to
        // true.
        bundle.putSerializable("KEY_TEAM", team);
        bundle.putBoolean("ADD_TO_STACK", true);
        ((FragmentNavigator) getActivity()).replaceFragment(TeamFragment.class, bundle, FragmentType.FULLSCREEN);
    }

    private void onAcceptClick(Team team, int position) {
        // Only the team goes to the presenter; the row position is ignored.
        teamListPresenter.acceptInvite(team);
    }

    private void onRejectClick(Team team, int position) {
        // Only the team goes to the presenter; the row position is ignored.
        teamListPresenter.rejectInvite(team);
    }
}
