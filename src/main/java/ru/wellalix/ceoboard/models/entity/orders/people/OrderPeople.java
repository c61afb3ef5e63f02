/*
 * Holds the fields shared by the assignee and auditor classes, which supply the table name. The
 * JSON key person fills personId, while the People object, custom checkpoints and history live
 * only in memory. The id is either parsed or made on the device by one of the two UUID generators.
 */
package ru.wellalix.ceoboard.models.entity.orders.people;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;

import java.util.List;
import java.util.UUID;

import ru.wellalix.ceoboard.models.entity.People;
import ru.wellalix.ceoboard.models.entity.enums.OrderStatus;

@JsonIgnoreProperties(ignoreUnknown = true)
public class OrderPeople {

    /**
     * Primary key in both subclass tables. It stays null until it is parsed or generated.
     */
    @DatabaseField(id = true)
    private String id;

    @DatabaseField
    @JsonProperty("person")
    @SerializedName("person")
    private String personId;
    /**
     * Not a column; callers attach the person object through setPerson.
     */
    private People personObject;

    @DatabaseField
    private OrderStatus status;

    @DatabaseField
    private String description;

    @DatabaseField
    private long deadline;

    @DatabaseField
    private String text;

    /**
     * A column set only through setOrderId; it has no JSON name annotation.
     */
    @DatabaseField
    private String orderId;

    /**
     * Filled from custom_checkpoints in JSON. It is not a column, so rows loaded from the table
     * have it null.
     */
    @JsonProperty("custom_checkpoints")
    @SerializedName("custom_checkpoints")
    private List<CustomCheckpoint> customCheckpoints;

    /**
     * Not a column; filled from JSON or through setHistory.
     */
    private List<HistoryItem> history;


    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPersonId() {
        return personId;
    }

    public People getPerson() {
        return personObject;
    }

    public OrderStatus getStatus() {
        return status;
    }

    public String getDescription() {
        return description;
    }

    public long getDeadline() {
        return deadline;
    }

    public String getText() {
        return text;
    }

    public List<CustomCheckpoint> getCustomCheckpoints() {
        return customCheckpoints;
    }

    public List<HistoryItem> getHistory() {
        return history;
    }

    public void setHistory(List<HistoryItem> history) {
        this.history = history;
    }

    public String getId() {
        return id;
    }

    /**
     * Assigns a fresh random UUID and replaces any existing id; generateId does the same.
     */
    public void generateRandomId() {
        this.id = UUID.randomUUID().toString();
    }

    public void setPerson(People person) {
        this.personObject = person;
    }

    public void setPersonId(String personId) {
        this.personId = personId;
    }

    public void setStatus(OrderStatus status) {
        this.status = status;
    }

    public void generateId() {
        this.id = UUID.randomUUID().toString();
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setText(String text) {
        this.text = text;
    }

}
