/*
 * Keeps the local team and team-member tables in step with the server for the current user. Each
 * server call is built through Querys.createApi with the current user's password and address. A
 * response that carries an error is turned into an Rx error, so the following database step is
 * skipped. On success the change is copied into the database through the DAOs from the
 * DatabaseHelper. Reads either emit the stored rows and then the refreshed rows, or only the
 * refreshed rows, and refreshed rows are always read back from the database after saving. Changes
 * to the team table post an EventEntityCountCheck on the app's Rx bus, while member changes do
 * not.
 */
package ru.wellalix.ceoboard.models.data.repositories;

import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;

import io.reactivex.Flowable;
import io.reactivex.Single;

import java.util.List;

import retrofit2.converter.jackson.JacksonConverterFactory;

import ru.wellalix.ceoboard.MyApp;
import ru.wellalix.ceoboard.models.database.DatabaseHelper;
import ru.wellalix.ceoboard.models.database.TeamDao;
import ru.wellalix.ceoboard.models.database.TeamMembersDao;
import ru.wellalix.ceoboard.models.entity.Team;
import ru.wellalix.ceoboard.models.entity.TeamMember;
import ru.wellalix.ceoboard.models.events.EventEntityCountCheck;
import ru.wellalix.ceoboard.models.retrofit_service.Querys;
import ru.wellalix.ceoboard.models.retrofit_service.responces.StatusResponse;
import ru.wellalix.ceoboard.models.retrofit_service.responces.TeamListResponse;
import ru.wellalix.ceoboard.models.retrofit_service.responces.TeamMemberListResponse;

public class TeamRepository {
  /**
   * Action values that actionOnInvite sends to the invite endpoint.
   */
  private static final String ACTION_ACCEPT_INVITE = "accept";
  private static final String ACTION_REJECT_INVITE = "decline";

  private DatabaseHelper databaseHelper;

  public TeamRepository(DatabaseHelper databaseHelper) {
    this.databaseHelper = databaseHelper;
  }


  /**
   * Refreshes from the server only and emits the teams read back from the database after saving.
   */
  public Single<List<Team>> updateTeams() {
    return getTeamsFromServer();
  }

  /**
   * With justUpdate false, concat subscribes to the database read first and starts the server
   * refresh only after it succeeds, so the caller gets two lists: cached, then refreshed. A server
   * failure therefore arrives after the cached list was already emitted. With true, only the
   * refreshed list is emitted.
   */
  public Flowable<List<Team>> getTeams(boolean justUpdate) {
    if (!justUpdate) {
      return Single.concat(getTeamsFromDb(), getTeamsFromServer());
    } else {
      return getTeamsFromServer()
          .toFlowable();
    }
  }

  /**
   * Has the same two modes as getTeams, limited to rows whose team_id equals teamId.
   */
  public Flowable<List<TeamMember>> getTeamMembers(String teamId, boolean justUpdate) {
    if (!justUpdate) {
      return Single.concat(getTeamMembersFromDb(teamId), getTeamMembersFromServer(teamId));
    } else {
      return getTeamMembersFromServer(teamId)
          .toFlowable();
    }
  }


  /**
   * The copy built below is written with createOrUpdate, so an existing row with the same id is
   * replaced rather than duplicated.
   */
  public Single<Boolean> acceptInvite(Team team) {
    return actionOnInvite(team, ACTION_ACCEPT_INVITE)
        .map(s -> {
          // A copy is stored: the team itself is in the list on screen, whose rows change only
          // when the list is told (TeamListAdapter.acceptInvite, on the main thread).
          Team accepted = new Team();
          accepted.setId(team.getId());
          accepted.setName(team.getName());
          accepted.accept();
          return accepted;
        })
        .flatMap(this::updateTeamInDb);
  }

  /**
   * On server success, the team row and every member row of that team are deleted locally.
   */
  public Single<Boolean> rejectInvite(Team team) {
    return actionOnInvite(team, ACTION_REJECT_INVITE)
        .map(s -> team.getId())
        .flatMap(this::removeTeamFromDb);
  }

  /**
   * Calls the leave endpoint with the current user's id, then deletes the team and its members
   * locally, as rejectInvite does.
   */
  public Single<Boolean> leaveTeam(String teamId) {
    return Querys.createApi(
        MyApp.getApp().getCurrentUser().getPassword(),
        MyApp.getApp().getCurrentUser().getAddress(),
        JacksonConverterFactory.create())
        .leaveTeam(teamId, MyApp.getApp().getCurrentUser().getId())
        .doOnSuccess(response -> {
          if (response.getError() != null) throw new Exception(response.getError());
        })
        .map(s -> teamId)
        .flatMap(this::removeTeamFromDb);
  }

  /**
   * Uses the same leave endpoint as leaveTeam but with the given userId. Locally only that one
   * member row is deleted, and the teams table is left as it is.
   */
  public Single<Boolean> removeTeamMember(String teamId, String userId) {
    return Querys.createApi(
        MyApp.getApp().getCurrentUser().getPassword(),
        MyApp.getApp().getCurrentUser().getAddress(),
        JacksonConverterFactory.create())
        .leaveTeam(teamId, userId)
        .doOnSuccess(response -> {
          if (response.getError() != null) throw new Exception(response.getError());
        })
        .flatMap(s -> removeTeamMemberFromDb(teamId, userId));
  }

  /**
   * Toggles the role: "admin" becomes "user", and any other value, null included, becomes "admin".
   * For example, a member whose role is "user" is sent and stored as "admin".
   */
  public Single<Boolean> setTeamMemberAdmin(String teamId, TeamMember teamMember) {
    return updateTeamMemberRole(teamId, teamMember, "admin".equals(teamMember.getRole()) ? "user" : "admin");
  }

  /**
   * Returns the server status unchanged: an error field in it is not turned into an Rx error, so
   * the caller has to check it.
   */
  public Single<StatusResponse> inviteUserToTeam(String teamId, String email) {
    return Querys.createApi(
        MyApp.getApp().getCurrentUser().getPassword(),
        MyApp.getApp().getCurrentUser().getAddress(),
        JacksonConverterFactory.create())
        .inviteUserToTeam(teamId, email);
  }


  /**
   * An exception thrown by the DAO inside Single.create is delivered as onError. No scheduler is
   * applied in this class, so the work runs on whatever thread the caller subscribes on.
   */
  private Single<Boolean> updateTeamInDb(Team team) {
    return Single.create(e -> {
      TeamDao teamDao = databaseHelper.getTeamDao();
      teamDao.createOrUpdate(team);
      MyApp.getApp().getDataManager().getRxBusSingleton().send(new EventEntityCountCheck());
      e.onSuccess(true);
    });
  }

  /**
   * The update is filtered by member id only. After the row is written, the passed object also
   * gets the new role, so a caller holding it sees the change without a reload.
   */
  private Single<Boolean> updateTeamMemberRoleInDb(TeamMember teamMember, String newRole) {
    return Single.create(e -> {
      TeamMembersDao teamMembersDao = databaseHelper.getTeamMembersDao();
      UpdateBuilder<TeamMember, String> updateBuilder = teamMembersDao.updateBuilder();
      updateBuilder.where().eq("id", teamMember.getId());
      updateBuilder.updateColumnValue("role", newRole);
      updateBuilder.update();
      teamMember.setRole(newRole);
      e.onSuccess(true);
    });
  }

  /**
   * Deletes the team row and then each member row with that team_id, using two separate
   * statements. An error in the second delete comes after the team row is already gone.
   */
  private Single<Boolean> removeTeamFromDb(String teamId) {
    return Single.create(e -> {
      TeamDao teamDao = databaseHelper.getTeamDao();
      TeamMembersDao teamMemberDao = databaseHelper.getTeamMembersDao();
      DeleteBuilder<Team, String> deleteBuilder = teamDao.deleteBuilder();
      deleteBuilder.where().eq("id", teamId);
      deleteBuilder.delete();

      DeleteBuilder<TeamMember, String> memberDeleteBuilder = teamMemberDao.deleteBuilder();
      memberDeleteBuilder.where().eq("team_id", teamId);
      memberDeleteBuilder.delete();

      MyApp.getApp().getDataManager().getRxBusSingleton().send(new EventEntityCountCheck());
      e.onSuccess(true);
    });
  }

  /**
   * Both team_id and id must match, so the same user keeps their rows in other teams.
   */
  private Single<Boolean> removeTeamMemberFromDb(String teamId, String teamMemberId) {
    return Single.create(e -> {
      TeamMembersDao teamMemberDao = databaseHelper.getTeamMembersDao();
      DeleteBuilder<TeamMember, String> deleteBuilder = teamMemberDao.deleteBuilder();
      deleteBuilder.where().eq("team_id", teamId)
          .and()
          .eq("id", teamMemberId);
      deleteBuilder.delete();
      e.onSuccess(true);
    });
  }

  /**
   * The database is changed only after the server has accepted the new role.
   */
  private Single<Boolean> updateTeamMemberRole(String teamId, TeamMember teamMember, String role) {
    return Querys.createApi(
        MyApp.getApp().getCurrentUser().getPassword(),
        MyApp.getApp().getCurrentUser().getAddress(),
        JacksonConverterFactory.create())
        .updateTeamMemberRole(teamId, teamMember.getId(), role)
        .doOnSuccess(response -> {
          if (response.getError() != null) throw new Exception(response.getError());
        })
        .flatMap(s -> updateTeamMemberRoleInDb(teamMember, role));
  }

  /**
   * Replaces the whole team table: every stored team is deleted before the server list is
   * inserted, so teams missing from the response disappear locally. Member rows are not touched
   * here.
   */
  private Single<Boolean> saveTeams(List<Team> teams) {
    return Single.create(e -> {
      TeamDao teamDao = databaseHelper.getTeamDao();
      DeleteBuilder<Team, String> deleteBuilder = teamDao.deleteBuilder();
      deleteBuilder.delete();
      teamDao.create(teams);
      MyApp.getApp().getDataManager().getRxBusSingleton().send(new EventEntityCountCheck());
      e.onSuccess(true);
    });
  }

  /**
   * An empty list completes without touching the table, so the members stored earlier for that
   * team stay in place. Otherwise that team's rows are deleted, and each member is given teamId
   * before insert so that getTeamMembersFromDb finds it by team_id.
   */
  private Single<Boolean> saveTeamMembers(String teamId, List<TeamMember> teamMembers) {
    return Single.create(e -> {
      if (teamMembers.isEmpty()) {
        e.onSuccess(true);
      } else {
        TeamMembersDao teamMembersDao = databaseHelper.getTeamMembersDao();
        DeleteBuilder<TeamMember, String> deleteBuilder = teamMembersDao.deleteBuilder();
        deleteBuilder.where().eq("team_id", teamId);
        deleteBuilder.delete();

        for (TeamMember member : teamMembers) {
          member.setTeamId(teamId);
          teamMembersDao.create(member);
        }
        e.onSuccess(true);
      }
    });
  }

  private Single<List<Team>> getTeamsFromDb() {
    return Single.create(e -> {
      TeamDao teamDao = databaseHelper.getTeamDao();
      QueryBuilder<Team, String> queryBuilder = teamDao.queryBuilder();
      List<Team> teams = queryBuilder.query();
      e.onSuccess(teams);
    });
  }

  /**
   * The current user is read when this method is called, not when the Single is subscribed. The
   * result is read back from the database rather than taken from the response, so the caller sees
   * exactly what was stored.
   */
  private Single<List<Team>> getTeamsFromServer() {
    return Querys.createApi(
        MyApp.getApp().getCurrentUser().getPassword(),
        MyApp.getApp().getCurrentUser().getAddress(),
        JacksonConverterFactory.create())
        .getTeams()
        .doOnSuccess(response -> {
          // Throwing here turns the success into an error carrying the server's description, so
          // saveTeams never runs and the stored teams are kept.
          if (response.error != null) throw new Exception(response.error.description);
        })
        .map(TeamListResponse::getTeams)
        .flatMap(this::saveTeams)
        .flatMap(x -> getTeamsFromDb());
  }

  private Single<List<TeamMember>> getTeamMembersFromDb(String teamId) {
    return Single.create(e -> {
      TeamMembersDao teamMembersDao = databaseHelper.getTeamMembersDao();
      QueryBuilder<TeamMember, String> queryBuilder = teamMembersDao.queryBuilder();
      List<TeamMember> teamMembers = queryBuilder.where().eq("team_id", teamId).query();
      e.onSuccess(teamMembers);
    });
  }

  /**
   * Follows the same save-then-reread path as getTeamsFromServer, limited to one team.
   */
  private Single<List<TeamMember>> getTeamMembersFromServer(String teamId) {
    return Querys.createApi(
        MyApp.getApp().getCurrentUser().getPassword(),
        MyApp.getApp().getCurrentUser().getAddress(),
        JacksonConverterFactory.create())
        .getTeamMembers(teamId)
        .doOnSuccess(response -> {
          if (response.error != null) throw new Exception(response.error.description);
        })
        .map(TeamMemberListResponse::getTeamMembers)
        .flatMap(list -> saveTeamMembers(teamId, list))
        .flatMap(s -> getTeamMembersFromDb(teamId));
  }

  /**
   * Only checks the response; each caller adds its own database step after it.
   */
  private Single<StatusResponse> actionOnInvite(Team team, String action) {
    return Querys.createApi(
        MyApp.getApp().getCurrentUser().getPassword(),
        MyApp.getApp().getCurrentUser().getAddress(),
        JacksonConverterFactory.create())
        .actionOnInvite(team.getId(), action)
        .doOnSuccess(response -> {
          if (response.getError() != null) throw new Exception(response.getError());
        });
  }
}
