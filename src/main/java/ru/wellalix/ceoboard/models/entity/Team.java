package ru.wellalix.ceoboard.models.entity;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * A team of the current SMB user, from the "teams" list of GET teams (Jackson). role is the
 * current user's role in it: "admin", "user", or "invited" while an invitation is not answered.
 */
@DatabaseTable(tableName = "teams")
@JsonIgnoreProperties(ignoreUnknown = true)
public class Team implements Serializable {

    public static final String ROLE_INVITED = "invited";
    public static final String ROLE_USER = "user";

    @DatabaseField(id = true)
    private String id;

    @DatabaseField
    private String name;

    // The unread counter counts teams by this column being "invited".
    @DatabaseField
    private String role;

    public Team() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    /**
     * True while the current user is only invited to this team.
     */
    @JsonIgnore
    public boolean isInvite() {
        return ROLE_INVITED.equals(role);
    }

    /**
     * Marks the invitation accepted: the current user becomes an ordinary member.
     */
    public void accept() {
        role = ROLE_USER;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Team team = (Team) o;

        if (id != null ? !id.equals(team.id) : team.id != null) return false;
        if (name != null ? !name.equals(team.name) : team.name != null) return false;
        return role != null ? role.equals(team.role) : team.role == null;
    }

    @Override
    public int hashCode() {
        int result = id != null ? id.hashCode() : 0;
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (role != null ? role.hashCode() : 0);
        return result;
    }
}
