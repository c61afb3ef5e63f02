/*
 * Describes access to one task: a task id, a type string, a division-access flag and a list of
 * person-id and rights pairs serialized as "people". Callers fill the list with setPeople or
 * addPeople. getAccess then expands it into one TaskAccess per entry, each stamped with this
 * body's task id.
 */
package ru.wellalix.ceoboard.models.retrofit_service.body.tasks;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import ru.wellalix.ceoboard.models.entity.People;
import ru.wellalix.ceoboard.models.entity.enums.AccessRights;
import ru.wellalix.ceoboard.models.entity.tasks.TaskAccess;

public class AccessOutput {
    private String type;
    @SerializedName("id")
    private String taskId;
    @SerializedName("division_access")
    private boolean divisionAccess;
    private List<PeopleModel> people;

    public AccessOutput(String taskId) {
        this.taskId = taskId;
        // people has no initialiser, so it is always null at this point and the constructor always
        // starts an empty list. Without it, addPeople would throw on its first call.
        if (people == null) {
            people = new ArrayList<>();
        }
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Replaces all earlier entries, including ones added by addPeople, and gives every person the
     * same rights. A null list throws in the loop.
     */
    public void setPeople(List<People> persons, AccessRights accessRights) {
        people = new ArrayList<>();
        for (People person : persons) {
            people.add(new PeopleModel(person.getId(), accessRights));
        }
    }

    /**
     * Appends without checking for duplicates, so the same id added twice yields two TaskAccess
     * entries.
     */
    public void addPeople(String peopleId, AccessRights accessRights) {
        people.add(new PeopleModel(peopleId, accessRights));
    }

    public String getTaskId() {
        return taskId;
    }

    public void setDivisionAccess(boolean divisionAccess) {
        this.divisionAccess = divisionAccess;
    }

    public boolean isDivisionAccess() {
        return divisionAccess;
    }

    /**
     * Builds new TaskAccess objects on each call and returns an empty list when people is null.
     * For two entries it returns two objects sharing this task id.
     */
    public List<TaskAccess> getAccess() {
        List<TaskAccess> accesses = new ArrayList<>();
        if (people != null) {
            for (PeopleModel data : people) {
                TaskAccess access = new TaskAccess();
                access.setTaskId(taskId);
                access.setPeopleId(data.getId());
                access.setRights(data.getRights());
                accesses.add(access);
            }
        }
        return accesses;
    }

    /**
     * Non-static inner class holding one person id and its rights. It is the element type written
     * under "people".
     */
    private class PeopleModel {
        private String id;
        private AccessRights rights;

        public PeopleModel(String id, AccessRights rights) {
            this.id = id;
            this.rights = rights;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setRights(AccessRights rights) {
            this.rights = rights;
        }

        public String getId() {
            return id;
        }

        public AccessRights getRights() {
            return rights;
        }
    }
}
