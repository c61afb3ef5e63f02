/*
 * Holds one entry of the kind OrderPeople keeps in its history list, parsed from JSON and stored
 * through ORMLite. The JSON key person fills personId. personObject and deadline have no column,
 * and only orderPeopleId has accessors.
 */
package ru.wellalix.ceoboard.models.entity.orders.people;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import ru.wellalix.ceoboard.models.entity.People;

@JsonIgnoreProperties(ignoreUnknown = true)
@DatabaseTable
public class HistoryItem {
    @DatabaseField
    private String orderPeopleId;
    @DatabaseField
    @JsonProperty("person")
    @SerializedName("person")
    private String personId;
    private People personObject;
    @DatabaseField
    private String description;
    @DatabaseField
    private String title;
    @DatabaseField
    private long date;
    private long deadline;

    public String getOrderPeopleId() {
        return orderPeopleId;
    }

    public void setOrderPeopleId(String orderPeopleId) {
        this.orderPeopleId = orderPeopleId;
    }
}
