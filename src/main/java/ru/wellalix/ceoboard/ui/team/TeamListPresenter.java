/*
 * Loads the current account's team list into a TeamListView and handles accepting or rejecting
 * team invites. Each repository call runs on the io scheduler and its result is delivered on the
 * Android main thread. Attaching a non-null view starts a load, and refresh starts another. Every
 * request is held in the single inherited subscription field, and each new request disposes the
 * previous one, so an invite action cancels a list load still running and the other way round.
 * Result callbacks check mView for null because the view can be gone by the time a result arrives.
 */
package ru.wellalix.ceoboard.ui.team;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import ru.wellalix.ceoboard.MyApp;
import ru.wellalix.ceoboard.models.entity.Team;
import ru.wellalix.ceoboard.models.utils.Utils;
import ru.wellalix.ceoboard.ui.abstracts.BasePresenter;

public class TeamListPresenter extends BasePresenter<TeamListView> {

    /**
     * Becomes true once a non-empty list has reached the view and is never reset. After that, a
     * load error shows an error message instead of replacing the visible list with the
     * no-connection placeholder.
     */
    private boolean listShown;

    @Override
    public void setView(TeamListView view) {
        super.setView(view);
        // Only a non-null view triggers a load; setView passes false to getTeams, while refresh
        // passes true.
        if (view != null)
            subscribeTeamsData(false);
    }

    public void refresh() {
        subscribeTeamsData(true);
    }

    void acceptInvite(Team team) {
        actionOnInvite(team, true);
    }

    void rejectInvite(Team team) {
        actionOnInvite(team, false);
    }

    private void actionOnInvite(Team team, boolean isAccept) {
        if (subscription != null && !subscription.isDisposed())
            subscription.dispose();
        Single<Boolean> single;

        if (isAccept)
            single = MyApp.getApp().getAccountManager().getCurrentAccount().getTeamRepository().acceptInvite(team);
        else
            single = MyApp.getApp().getAccountManager().getCurrentAccount().getTeamRepository().rejectInvite(team);

        subscription = single
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> {
                    mView.enableInviteButtons(false);
                    mView.setLoading(true);
                })
                .doOnEvent((success, t) -> {
                    if (mView != null) {
                        mView.enableInviteButtons(true);
                        mView.setLoading(false);
                    }
                })
                .subscribe(response -> {
                    // A false response ends the request without telling the view the invite was
                    // accepted or rejected.
                    if (mView != null && response) {
                        if (isAccept)
                            mView.inviteAccepted(team);
                        else
                            mView.inviteRejected(team);
                    }
                }, t -> {
                    Utils.logException(this, t);
                    if (mView != null)
                        mView.showError(Utils.getErrorMessageThrowable(t));
                });
    }

    private void subscribeTeamsData(boolean justUpdate) {
        if (subscription != null && !subscription.isDisposed())
            subscription.dispose();

        subscription = MyApp.getApp().getAccountManager().getCurrentAccount().getTeamRepository().getTeams(justUpdate)
                .subscribeOn(Schedulers.io())
                .materialize()
                .observeOn(AndroidSchedulers.mainThread())
                .<java.util.List<Team>>dematerialize()
                .doOnSubscribe(disposable -> {
                    mView.hidePlaceholders();
                    mView.setLoading(true);
                })
                .doOnTerminate(() -> {
                    if (mView != null)
                        mView.setLoading(false);
                })
                .subscribe(
                        list -> {
                            if (mView != null) {
                                if (list == null || list.isEmpty())
                                    mView.showNoData();
                                else {
                                    listShown = true;
                                    mView.hidePlaceholders();
                                    mView.updateData(list);
                                }

                            }
                        }, t -> {
                            Utils.logException(this, t);
                            if (mView != null) {
                                if (listShown)
                                    mView.showError(Utils.getErrorMessageThrowable(t));
                                else
                                    mView.showNoConnection();
                            }
                        });
    }
}
