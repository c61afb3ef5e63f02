/*
 * Common response shape: an error object, a success flag, server name, user, a version number, and
 * lists of people, groups, divisions, favourite ids, reports and report ids to delete. Several
 * response classes extend it to add their own payload. Its fields are public, so callers read them
 * directly.
 */
package ru.wellalix.ceoboard.models.retrofit_service.responces;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

import ru.wellalix.ceoboard.models.entity.Division;
import ru.wellalix.ceoboard.models.entity.ErrorCEO;
import ru.wellalix.ceoboard.models.entity.Group;
import ru.wellalix.ceoboard.models.entity.People;
import ru.wellalix.ceoboard.models.entity.Report;
import ru.wellalix.ceoboard.models.entity.User;

/**
 * Lets Jackson skip JSON keys that have no matching field instead of failing.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CEOBoardResponse {
    public ErrorCEO error;
    /**
     * A boolean here, while StatusResponse reads success as an int.
     */
    public boolean success;
    /**
     * Field names match the JSON keys directly, so server_name and reports_to_delete need no
     * annotation.
     */
    public String server_name;
    public User user;
    /**
     * Zero when the key is missing.
     */
    public long version;
    public List<People> people;
    public List<Group> groups;
    public List<Division> divisions;
    public List<String> favorites;
    public List<Report> reports;
    public List<String> reports_to_delete;

    /**
     * The only setter; the other fields are set directly because they are public.
     */
    public void setSuccess(boolean success) {
        this.success = success;
    }

    @Override
    public String toString() {

        return "CEOBoardResponse{" +
                "error=" + error +
                ", success=" + success +
                ", server_name='" + server_name + '\'' +
                ", user=" + user +
                ", version=" + version +
                ", people=" + people +
                ", groups=" + groups +
                ", divisions=" + divisions +
                ", favorites=" + favorites +
                ", reports=" + reports +
                ", reports_to_delete=" + reports_to_delete +
                '}';
    }
}
