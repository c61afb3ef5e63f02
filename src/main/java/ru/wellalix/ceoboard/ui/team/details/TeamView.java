/*
 * Callbacks through which TeamPresenter drives the team screen: loading and progress indicators,
 * enabling swipe and exit controls, placeholders, and the result of each member action.
 */
package ru.wellalix.ceoboard.ui.team.details;

import java.util.List;

import ru.wellalix.ceoboard.models.entity.TeamMember;
import ru.wellalix.ceoboard.ui.abstracts.BasePresenter;

public interface TeamView extends BasePresenter.BaseView {

    void enableExitButton(boolean enable);

    void enableSwipeButtons(boolean state);

    void exitFromTeam();

    void hidePlaceholders();

    void setLoading(boolean loading);

    void showNoConnection();

    void showNoData();

    void showProgressDialog(boolean b);

    void teamMemberAdmin(TeamMember teamMember);

    void teamMemberInvite(String email, String error);

    void teamMemberRemoved(TeamMember teamMember);

    void updateData(List<TeamMember> teamMembers, boolean admin);
}
