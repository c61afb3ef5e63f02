package ru.wellalix.ceoboard.models.retrofit_service.newresponses;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

import ru.wellalix.ceoboard.models.entity.Division;
import ru.wellalix.ceoboard.models.entity.Group;
import ru.wellalix.ceoboard.models.entity.People;
import ru.wellalix.ceoboard.models.retrofit_service.responces.RestApiResponse;

/**
 * The reply of GET company (Jackson): people, groups and divisions changed since the version
 * asked for, the ids of those deleted, and the new version. Field names are the JSON keys; a list
 * the server leaves out stays null.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class GetContactDataResponse extends RestApiResponse {

    private List<People> people;
    private List<String> people_to_delete;
    private List<Group> groups;
    private List<String> groups_to_delete;
    private List<Division> divisions;
    private List<String> divisions_to_delete;
    private long version;

    public List<People> getPeople() {
        return people;
    }

    public List<String> getPeople_to_delete() {
        return people_to_delete;
    }

    public List<Group> getGroups() {
        return groups;
    }

    public List<String> getGroups_to_delete() {
        return groups_to_delete;
    }

    public List<Division> getDivisions() {
        return divisions;
    }

    public List<String> getDivisions_to_delete() {
        return divisions_to_delete;
    }

    public long getVersion() {
        return version;
    }
}
