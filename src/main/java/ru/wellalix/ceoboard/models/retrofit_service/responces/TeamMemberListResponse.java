/*
 * Response with team members that Jackson reads from the "people" key, plus the inherited error.
 */
package ru.wellalix.ceoboard.models.retrofit_service.responces;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

import ru.wellalix.ceoboard.models.entity.TeamMember;

@JsonIgnoreProperties(ignoreUnknown = true)
public class TeamMemberListResponse extends RestApiResponse {
    @JsonProperty("people")
    private List<TeamMember> teamMembers;

    /**
     * Builds a new list on each call, holding only members whose isInvited() is false; e.g. three
     * members with one invited give two. Throws NullPointerException if teamMembers was never
     * filled.
     */
    public List<TeamMember> getTeamMembers() {
        List<TeamMember> filteredTeamMemberList = new ArrayList<>();
        for (TeamMember teamMember : teamMembers) {
            if (!teamMember.isInvited()) {
                filteredTeamMemberList.add(teamMember);
            }
        }
        return filteredTeamMemberList;
    }
}
