/*
 * Callbacks TeamListPresenter uses to drive a team list screen: show a list, empty or
 * no-connection placeholders, the loading state and the outcome of invite actions.
 */
package ru.wellalix.ceoboard.ui.team;

import java.util.List;

import ru.wellalix.ceoboard.models.entity.Team;
import ru.wellalix.ceoboard.ui.abstracts.BasePresenter;

public interface TeamListView extends BasePresenter.BaseView {

    void updateData(List<Team> data);

    void showNoData();

    void showNoConnection();

    void hidePlaceholders();

    void setLoading(boolean loading);

    void inviteAccepted(Team team);

    void enableInviteButtons(boolean enable);

    void inviteRejected(Team team);

}
