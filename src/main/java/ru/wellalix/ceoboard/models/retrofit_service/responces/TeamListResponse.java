/*
 * Response with a list of teams read by field name, plus the inherited error. Jackson skips
 * unknown keys.
 */
package ru.wellalix.ceoboard.models.retrofit_service.responces;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

import ru.wellalix.ceoboard.models.entity.Team;

@JsonIgnoreProperties(ignoreUnknown = true)
public class TeamListResponse extends RestApiResponse {
    private List<Team> teams;

    public List<Team> getTeams() {
        return teams;
    }
}
