/*
 * Shows one team's members in a RecyclerView with swipe actions, a leave-team row and an invite
 * dialog. It forwards every user action to a TeamPresenter and implements TeamView so that
 * presenter can push results back. The fragment is retained, so the presenter built in onCreate
 * outlives view recreation; onViewCreated attaches the view to it and onDestroyView detaches it.
 * The invite dialog's open state, typed email and error text are kept in fields, saved in
 * onSaveInstanceState and used in onViewCreated to reopen the dialog as it was.
 */
package ru.wellalix.ceoboard.ui.team.details;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.List;

import ru.wellalix.ceoboard.R;
import ru.wellalix.ceoboard.models.entity.Team;
import ru.wellalix.ceoboard.models.entity.TeamMember;
import ru.wellalix.ceoboard.models.utils.Utils;
import ru.wellalix.ceoboard.ui.abstracts.BaseFragment;
import ru.wellalix.ceoboard.ui.abstracts.ProgressDeterminate;
import ru.wellalix.ceoboard.ui.widget.WellalixEditText;

public class TeamFragment extends BaseFragment implements TeamView {

    private static final String KEY_INVITE_DIALOG_SHOWN = "KEY_INVITE_DIALOG_SHOWN";
    private static final String KEY_INVITE_EMAIL = "KEY_INVITE_EMAIL";
    private static final String KEY_INVITE_ERROR = "KEY_INVITE_ERROR";
    /**
     * Argument key under which callers pass the Team as a Serializable. Without it the presenter
     * receives a null id and the toolbar shows a generic title.
     */
    public static final String KEY_TEAM = "KEY_TEAM";
    private ProgressBar linearProgressBar;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    private TeamMembersAdapter adapter;
    private Toolbar toolbar;
    private Team team;
    private TeamPresenter teamPresenter;
    private FloatingActionButton fabAdd;
    private MaterialDialog progressDialog;
    /**
     * True from the moment the invite dialog is shown until it is sent or cancelled; it decides
     * whether the dialog is rebuilt after recreation.
     */
    private boolean inviteDialogShown;
    private String inviteEmail;
    private String inviteError;
    private AlertDialog shownInviteDialog;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps team and teamPresenter across configuration changes, so
        // only views and dialogs are rebuilt.
        setRetainInstance(true);

        if (getArguments() != null)
            team = (Team) getArguments().getSerializable(KEY_TEAM);

        teamPresenter = new TeamPresenter(team != null ? team.getId() : null);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaching first stops the presenter from calling into views being destroyed. The dialog
        // is dismissed so it does not outlive the view, but inviteDialogShown stays true, so the
        // saved state still reopens it.
        teamPresenter.setView(null);
        if (shownInviteDialog != null) {
            shownInviteDialog.dismiss();
            shownInviteDialog = null;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_team_details, container, false);

        linearProgressBar = (ProgressBar) rootView.findViewById(R.id.progress_bar);
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        fabAdd = (FloatingActionButton) rootView.findViewById(R.id.fab_add);
        toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        swipeRefreshLayout.setColorSchemeResources(R.color.primary, R.color.primary, R.color.primary, R.color.primary);
        swipeRefreshLayout.setOnRefreshListener(teamPresenter::refresh);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new TeamMembersAdapter(this::onClick, this::onSetAdminClick, this::onRemoveTeamMemberClick, this::onExitClick);
        recyclerView.setAdapter(adapter);
        fabAdd.setOnClickListener(v -> teamMemberInvite(null, null));

        // A dialog that was open before recreation is rebuilt with the email and error it had,
        // before the presenter gets the view.
        if (savedInstanceState != null && savedInstanceState.getBoolean(KEY_INVITE_DIALOG_SHOWN, false))
            teamMemberInvite(savedInstanceState.getString(KEY_INVITE_EMAIL), savedInstanceState.getString(KEY_INVITE_ERROR));

        // Attaching last ensures the adapter and listeners exist before the presenter can push
        // data.
        teamPresenter.setView(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        toolbar.setTitle(team != null ? team.getName() : getString(R.string.team_title_about));
    }

    @Override
    public void setLoading(boolean loading) {
        // progressDeterminate is created lazily on first use. The swipe gesture is disabled while
        // loading and its own spinner is always stopped, so the linear progress bar is the only
        // loading indicator.
        if (progressDeterminate == null)
            progressDeterminate = new ProgressDeterminate();

        swipeRefreshLayout.setEnabled(!loading);
        swipeRefreshLayout.setRefreshing(false);
        progressDeterminate.startOrUpdate(loading, linearProgressBar);
    }

    private void onClick(TeamMember teamMember, int position) {
    }

    private void onSetAdminClick(TeamMember teamMember, int position) {
        teamPresenter.setTeamMemberAdminClicked(teamMember);
    }

    private void onRemoveTeamMemberClick(TeamMember teamMember, int position) {
        teamPresenter.removeTeamMemberClicked(teamMember);
    }

    private void onExitClick(View v) {
        teamPresenter.exitClicked();
    }

    @Override
    public void updateData(List<TeamMember> teamMemberList, boolean isUserAdmin) {
        adapter.setUserAdmin(isUserAdmin);
        adapter.setList(teamMemberList);
        adapter.notifyDataSetChanged();
        // Only admins get the invite button; the adapter also uses the flag to lock member swipes.
        fabAdd.setVisibility(isUserAdmin ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showNoData() {
        // The placeholder's retry action reloads through the presenter, as does the no-connection
        // placeholder's.
        showNoDataInformation((ViewGroup) getView().findViewById(R.id.placeholder_container), v -> teamPresenter.refresh());
    }

    @Override
    public void showNoConnection() {
        showNoConnectionInformation((ViewGroup) getView().findViewById(R.id.placeholder_container), v -> teamPresenter.refresh());
    }

    @Override
    public void hidePlaceholders() {
        hidePlaceholder((ViewGroup) getView().findViewById(R.id.placeholder_container));
    }

    @Override
    public void enableExitButton(boolean enable) {
        adapter.enableExitButton(enable);
    }

    @Override
    public void enableSwipeButtons(boolean enable) {
        adapter.enableSwipeButtons(enable);
    }

    @Override
    public void showProgressDialog(boolean show) {

        // Any existing dialog is dismissed and dropped before a new one may be shown, so at most
        // one is referenced. An IllegalArgumentException from dismissing is ignored, and the
        // reference is cleared anyway.
        if (progressDialog != null) {
            try {
                if (progressDialog.isShowing())
                    progressDialog.dismiss();
            } catch (IllegalArgumentException e) {
                //ignore
            } finally {
                progressDialog = null;
            }
        }

        if (show) {
            // Indeterminate and non-cancelable, so the user cannot close it while the operation
            // runs.
            progressDialog = new MaterialDialog.Builder(getActivity())
                    .content(getString(R.string.connecting))
                    .progress(true, 0)
                    .cancelable(false)
                    .progressIndeterminateStyle(false)
                    .widgetColor(getActivity().getResources().getColor(R.color.primary))
                    .build();
            progressDialog.show();
        }
    }

    @Override
    public void exitFromTeam() {
        getActivity().onBackPressed();
    }

    @Override
    public void teamMemberRemoved(TeamMember teamMember) {
        adapter.removeTeamMember(teamMember);
        showSuccess(getString(R.string.team_team_member_removed, teamMember.getName()));
    }

    @Override
    public void teamMemberAdmin(TeamMember teamMember) {
        adapter.teamMemberAdmin(teamMember);
        // The message follows the admin flag of the member object passed in, which the adapter
        // also stores in place of the old entry.
        showSuccess(getString(teamMember.isAdmin() ? R.string.team_team_member_is_admin : R.string.team_team_member_is_user, teamMember.getName()));
    }

    @Override
    public void teamMemberInvite(String email, String error) {
        // Storing the arguments at once means a recreation before any typing still saves the email
        // and error the dialog was opened with.
        inviteEmail = email;
        inviteError = error;
        AlertDialog inviteDialog = new AlertDialog.Builder(getContext(), R.style.MaterialBaseTheme_Light_AlertDialog).create();
        inviteDialog.setTitle(getString(R.string.team_invite_dialog_title));
        inviteDialog.setCancelable(false);

        @SuppressLint("InflateParams") View dialogView = View.inflate(getContext(), R.layout.fragment_invite_user_to_team, null);
        WellalixEditText inviteEmailEt = (WellalixEditText) dialogView.findViewById(R.id.email_et);
        // Validators reject an empty email and one that fails Utils.isEmailValid, each with its
        // own message.
        inviteEmailEt.addValidator(s -> !s.toString().isEmpty(), getString(R.string.team_invite_email_empty));
        inviteEmailEt.addValidator(s -> Utils.isEmailValid(s.toString()), getString(R.string.signup_error_email_invalid));
        TextView tvError = (TextView) dialogView.findViewById(R.id.error_tv);
        inviteDialog.setView(dialogView);
        inviteDialog.show();
        shownInviteDialog = inviteDialog;
        inviteDialogShown = true;

        if (email != null)
            inviteEmailEt.setText(email);

        if (error != null) {
            tvError.setText(error);
            tvError.setVisibility(View.VISIBLE);
        }

        inviteEmailEt.addOnTextChangeListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit hides the server error, clears it from saved state and records the
                // text, so a recreation restores what was typed.
                tvError.setVisibility(View.GONE);
                inviteError = null;
                inviteEmail = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) { }
        });

        dialogView.findViewById(R.id.send_invite).setOnClickListener(v -> {
            inviteEmailEt.displayErrorIfInvalid();

            // The dialog stays open while the email is invalid; sending a valid email closes it
            // and clears inviteDialogShown.
            if (inviteEmailEt.isValid()) {
                inviteDialogShown = false;
                inviteDialog.dismiss();
                teamPresenter.inviteUserToTeam(inviteEmailEt.getText());
            }
        });

        dialogView.findViewById(R.id.cancel_invite).setOnClickListener(v -> {
            // Cancelling also clears the flag that makes the dialog reappear after recreation.
            inviteDialogShown = false;
            inviteDialog.dismiss();
        });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(KEY_INVITE_DIALOG_SHOWN, inviteDialogShown);
        outState.putString(KEY_INVITE_EMAIL, inviteEmail);
        // A null email or error is saved as null, which teamMemberInvite answers by leaving the
        // field unset and the error label untouched.
        outState.putString(KEY_INVITE_ERROR, inviteError);
    }
}
