/*
 * Presents a team's member list and runs the member actions (invite, make admin, remove, leave)
 * against the current account's TeamRepository, reporting each step to a TeamView. Every operation
 * goes through the single inherited subscription field: starting one disposes whatever request is
 * still running, so only the latest action can reach the view. Requests run on the io scheduler
 * and deliver on the Android main thread, and results are dropped while no view is attached (mView
 * null). Attaching a view with setView triggers the first member load, and refresh reloads it on
 * demand.
 */
package ru.wellalix.ceoboard.ui.team.details;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import ru.wellalix.ceoboard.MyApp;
import ru.wellalix.ceoboard.R;
import ru.wellalix.ceoboard.models.data.repositories.TeamRepository;
import ru.wellalix.ceoboard.models.entity.TeamMember;
import ru.wellalix.ceoboard.models.utils.Utils;
import ru.wellalix.ceoboard.ui.abstracts.BasePresenter;

public class TeamPresenter extends BasePresenter<TeamView> {
    /**
     * Set once a non-empty member list has reached the view and never cleared; later load errors
     * then show a message over the existing list instead of the no-connection state.
     */
    private String teamId;
    private boolean listShown;
    /**
     * Taken once from the account that is current when the presenter is built and used by every
     * action except the member load.
     */
    private TeamRepository teamRepository;

    public TeamPresenter(String teamId) {
        this.teamId = teamId;
        teamRepository = MyApp.getApp().getAccountManager().getCurrentAccount().getTeamRepository();
    }

    @Override
    public void setView(TeamView view) {
        super.setView(view);
        if (view != null) {
            // Attaching loads members with justUpdate false, whereas refresh passes true; passing
            // null to setView detaches without starting a request.
            subscribeTeamMembersData(false);
        }
    }

    public void refresh() {
        subscribeTeamMembersData(true);
    }

    void exitClicked() {
        // A null member tells removeMemberFromTeam to leave the team as the current user rather
        // than remove someone.
        removeMemberFromTeam(null);
    }

    void removeTeamMemberClicked(TeamMember teamMember) {
        removeMemberFromTeam(teamMember);
    }

    void inviteUserToTeam(String email) {
        if (subscription != null && !subscription.isDisposed()) {
            subscription.dispose();
        }
        // The progress dialog is opened on subscribe and closed on success or error; a response
        // carrying an error string is passed back with the email so the view can show it for that
        // address.
        subscription = teamRepository.inviteUserToTeam(teamId, email)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> {
                    mView.showProgressDialog(true);
                })
                .doOnEvent((success, t) -> {
                    if (mView != null) {
                        mView.showProgressDialog(false);
                    }
                })
                .subscribe(statusResponse -> {
                            if (mView != null) {
                                if (statusResponse.getError() != null) {
                                    mView.teamMemberInvite(email, statusResponse.getError());
                                } else {
                                    mView.showSuccess(MyApp.getApp().getString(R.string.team_invite_sent));
                                }
                            }
                        },
                        t -> {
                            Utils.logException(this, t);
                            if (mView != null) {
                                mView.showError(Utils.getErrorMessageThrowable(t));
                            }
                        });
    }

    void setTeamMemberAdminClicked(TeamMember teamMember) {
        if (subscription != null && !subscription.isDisposed()) {
            subscription.dispose();
        }
        // The swipe and exit buttons stay disabled until the request succeeds, fails or is cancelled.
        subscription = teamRepository.setTeamMemberAdmin(teamId, teamMember)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> {
                    mView.enableSwipeButtons(false);
                    mView.enableExitButton(false);
                    mView.setLoading(true);
                })
                .doOnEvent((success, t) -> {
                    if (mView != null) {
                        mView.setLoading(false);
                        mView.enableSwipeButtons(true);
                        mView.enableExitButton(true);
                    }
                })
                .doOnDispose(() -> {
                    if (mView != null) {
                        mView.setLoading(false);
                        mView.enableSwipeButtons(true);
                        mView.enableExitButton(true);
                    }
                })
                .subscribe((success) -> {
                            // A false result is neither an error nor a change, so the view is left
                            // as it is.
                            if (mView != null && success) {
                                mView.teamMemberAdmin(teamMember);
                            }
                        },
                        t -> {
                            Utils.logException(this, t);
                            if (mView != null) {
                                mView.showError(Utils.getErrorMessageThrowable(t));
                            }
                        });
    }

    /**
     * Handles both leaving and removing: with a null member it calls leaveTeam(teamId), otherwise
     * removeTeamMember(teamId, member id), and the same null check later selects exitFromTeam or
     * teamMemberRemoved.
     */
    private void removeMemberFromTeam(TeamMember teamMember) {
        if (subscription != null && !subscription.isDisposed()) {
            subscription.dispose();
        }
        Single<Boolean> single;
        if (teamMember == null) {
            single = teamRepository.leaveTeam(teamId);
        } else {
            single = teamRepository.removeTeamMember(teamId, teamMember.getId());
        }
        subscription = single
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> {
                    mView.enableSwipeButtons(false);
                    mView.enableExitButton(false);
                    mView.setLoading(true);
                })
                .doOnEvent((success, t) -> {
                    if (mView != null) {
                        mView.setLoading(false);
                        mView.enableSwipeButtons(true);
                        mView.enableExitButton(true);
                    }
                })
                .doOnDispose(() -> {
                    if (mView != null) {
                        mView.setLoading(false);
                        mView.enableSwipeButtons(true);
                        mView.enableExitButton(true);
                    }
                })
                .subscribe((success) -> {
                            if (mView != null && success) {
                                if (teamMember == null) {
                                    mView.exitFromTeam();
                                } else {
                                    mView.teamMemberRemoved(teamMember);
                                }
                            }
                        },
                        t -> {
                            Utils.logException(this, t);
                            if (mView != null) {
                                mView.showError(Utils.getErrorMessageThrowable(t));
                            }
                        });
    }

    /**
     * justUpdate is passed unchanged to getTeamMembers; this load fetches the repository afresh
     * from the current account instead of using the field.
     */
    private void subscribeTeamMembersData(boolean justUpdate) {
        if (subscription != null && !subscription.isDisposed()) {
            subscription.dispose();
        }
        subscription = MyApp.getApp().getAccountManager().getCurrentAccount().getTeamRepository().getTeamMembers(teamId, justUpdate)
                .subscribeOn(Schedulers.io())
                .materialize()
                .observeOn(AndroidSchedulers.mainThread())
                .<List<TeamMember>>dematerialize()
                .doOnSubscribe(disposable -> {
                    mView.hidePlaceholders();
                    mView.setLoading(true);
                })
                .doOnTerminate(() -> {
                    if (mView != null) {
                        mView.setLoading(false);
                    }
                })
                .subscribe(list -> {
                            if (mView != null) {
                                // A null or empty list counts as no data; only a non-empty list
                                // marks the list as shown and carries the admin flag.
                                if (list != null && !list.isEmpty()) {
                                    listShown = true;
                                    mView.hidePlaceholders();
                                    mView.updateData(list, isUserAdmin(list));
                                } else {
                                    mView.showNoData();
                                }
                            }
                        },
                        t -> {
                            Utils.logException(this, t);

                            if (mView != null) {
                                if (listShown) {
                                    mView.showError(Utils.getErrorMessageThrowable(t));
                                } else {
                                    mView.showNoConnection();
                                }
                            }
                        });
    }

    /**
     * Scans for the member whose id equals the current user's id and returns that member's admin
     * flag; if the user is missing from the list the result is false.
     */
    private boolean isUserAdmin(List<TeamMember> teamMemberList) {
        for (TeamMember teamMember : teamMemberList) {
            if (teamMember.getId().equals(MyApp.getApp().getCurrentUser().getId())) {
                return teamMember.isAdmin();
            }
        }
        return false;
    }
}
