/*
 * Holds one team membership, both as read from a team's member list and as a row of team_members.
 * Jackson fills id, name and role from the JSON but ignores rowId and teamId, which setTeamId sets
 * afterwards. setTeamId builds the key from the person id, so it must run once that id is known.
 * isAdmin and isInvited compare role with the constants. equals and hashCode use id, name, role
 * and teamId, but not rowId.
 */
package ru.wellalix.ceoboard.models.entity;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A member of a team, from the "people" list of GET team (Jackson). role is "admin", "user" or
 * "invited". One person can be in several teams, so the row key joins the team id and the
 * person id; setTeamId sets both.
 */
@DatabaseTable(tableName = "team_members")
@JsonIgnoreProperties(ignoreUnknown = true)
public class TeamMember {

    public static final String ROLE_ADMIN = "admin";
    public static final String ROLE_INVITED = "invited";

    @DatabaseField(columnName = "row_id", id = true)
    @JsonIgnore
    private String rowId;

    // The person's id.
    @DatabaseField
    private String id;

    @DatabaseField
    private String name;

    @DatabaseField
    private String role;

    @DatabaseField(columnName = "team_id")
    @JsonIgnore
    private String teamId;

    public TeamMember() {
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    /**
     * Call this only after id is filled. For team "t1" and person "p7" the key becomes "t1:p7",
     * while a null id would give "t1:null".
     */
    @JsonIgnore
    public void setTeamId(String teamId) {
        this.teamId = teamId;
        this.rowId = teamId + ":" + id;
    }

    @JsonIgnore
    public boolean isAdmin() {
        return ROLE_ADMIN.equals(role);
    }

    @JsonIgnore
    public boolean isInvited() {
        return ROLE_INVITED.equals(role);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        TeamMember that = (TeamMember) o;

        if (id != null ? !id.equals(that.id) : that.id != null) return false;
        if (name != null ? !name.equals(that.name) : that.name != null) return false;
        if (role != null ? !role.equals(that.role) : that.role != null) return false;
        // teamId is compared, so the same person in two teams gives two unequal members.
        return teamId != null ? teamId.equals(that.teamId) : that.teamId == null;
    }

    @Override
    public int hashCode() {
        int result = id != null ? id.hashCode() : 0;
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (role != null ? role.hashCode() : 0);
        result = 31 * result + (teamId != null ? teamId.hashCode() : 0);
        return result;
    }
}
