/*
 * Models an order that Jackson or Gson parse from JSON and ORMLite stores in the orders table. The
 * people lists, attachments, access entries and root object have no column, so they live only in
 * JSON and memory. The constructor taking a CreateOrderParamsHolder builds an order on the device:
 * it gets a random id and UNSYNCRONIZED status, and the creation request is kept as JSON. Getters
 * replace null for description, status and the people lists, orders sort by deadline, and
 * isInState hands filtering to the OrderState predicates.
 */
package ru.wellalix.ceoboard.models.entity.orders;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import ru.wellalix.ceoboard.models.entity.DocumentBase;
import ru.wellalix.ceoboard.models.entity.SyncronizableEntity;
import ru.wellalix.ceoboard.models.entity.enums.Importance;
import ru.wellalix.ceoboard.models.entity.enums.OrderStatus;
import ru.wellalix.ceoboard.models.entity.orders.people.OrderAssignee;
import ru.wellalix.ceoboard.models.entity.orders.people.OrderAuditor;
import ru.wellalix.ceoboard.models.entity.tasks.FileAttachment;
import ru.wellalix.ceoboard.models.entity.tasks.TaskAccess;
import ru.wellalix.ceoboard.models.retrofit_service.body.CreateOrderParamsHolder;

@DatabaseTable(tableName = "orders")
@JsonIgnoreProperties(ignoreUnknown = true)
public class Order extends SyncronizableEntity implements Comparable<Order>{

    /**
     * Primary key: either the id parsed from JSON or, for orders built from a
     * CreateOrderParamsHolder, a random UUID.
     */
    @DatabaseField(id = true)
    private String id;
    @DatabaseField
    private String title;
    @DatabaseField
    private String description;
    @DatabaseField
    @JsonProperty("order_number")
    @SerializedName("order_number")
    private String orderNumber;
    /**
     * Named created_at for both Jackson and Gson, so either parser fills it.
     */
    @DatabaseField
    @JsonProperty("created_at")
    @SerializedName("created_at")
    private long createdAt;
    /**
     * Seconds since the epoch: OrderState.isItemOverdue compares it with the current milliseconds
     * divided by 1000. It is also the sort key in compareTo.
     */
    @DatabaseField
    private long deadline;
    @DatabaseField
    private Importance importance;
    @DatabaseField
    private OrderStatus status;

    /**
     * These three lists have no column, so an order loaded from the table has them null until JSON
     * or a setter fills them.
     */
    private List<OrderAssignee> assignees;
    private List<OrderAuditor> auditors;
    private List<FileAttachment> attachments;

    /**
     * Column filled from the JSON key divisizon_access in both parsers; a JSON object without that
     * exact key leaves it false.
     */
    @DatabaseField
    @JsonProperty("divisizon_access")
    @SerializedName("divisizon_access")
    private boolean divisionAccess;
    /**
     * Read from the JSON key access, kept only in memory and returned by getAccesses.
     */
    @JsonProperty("access")
    @SerializedName("access")
    private List<TaskAccess> divisionAccesses;

    /**
     * Read from root_object and not stored in the table.
     */
    @JsonProperty("root_object")
    @SerializedName("root_object")
    private DocumentBase documentBase;

    public Order() { }

    /**
     * Builds an order on the device that the server does not know yet. The UUID gives it a table
     * key at once, and Gson turns paramsHolder into the stored creation JSON. With syncronized set
     * to false, OrderState.isItemUnsyncronized returns true for it. The holder does not supply
     * orderNumber or createdAt, so they stay null and 0.
     */
    public Order(CreateOrderParamsHolder paramsHolder) {
        id = UUID.randomUUID().toString();
        title = paramsHolder.getTitle();
        deadline = paramsHolder.getDeadline();
        importance = paramsHolder.getImportance();
        description = paramsHolder.getDescription();
        status = OrderStatus.UNSYNCRONIZED;

        setCreationJson(new Gson().toJson(paramsHolder));
        setSyncronized(false);
    }

    public String getTitle() {
        return title;
    }

    public String getId() {
        return id;
    }

    /**
     * Returns an empty string in place of null, so callers get text even for rows stored without a
     * description.
     */
    public String getDescription() {
        return description == null ? "" : description;
    }

    /**
     * Creates and keeps an empty list on first use, so items a caller adds to the returned list
     * stay on this order; getAuditors works the same way.
     */
    public List<OrderAssignee> getAssignees() {
        if(assignees == null) {
            assignees = new ArrayList<>();
        }
        return assignees;
    }

    public List<OrderAuditor> getAuditors() {
        if(auditors == null) {
            auditors = new ArrayList<>();
        }
        return auditors;
    }

    /**
     * Returns null when the JSON had no access key or the order came from the table.
     */
    public List<TaskAccess> getAccesses() {
        return divisionAccesses;
    }

    public void setDivisionAccesses(List<TaskAccess> divisionAccesses) {
        this.divisionAccesses = divisionAccesses;
    }

    public boolean isDivisionAccess() {
        return divisionAccess;
    }

    public void setDivisionAccess(boolean divisionAccess) {
        this.divisionAccess = divisionAccess;
    }

    /**
     * Maps a null status to NOT_DEFINED, so this getter never returns null.
     */
    public OrderStatus getStatus() {
        return status == null ? OrderStatus.NOT_DEFINED : status;
    }

    public void setStatus(OrderStatus status) {
        this.status = status;
    }

    public Importance getImportance() {
        return importance;
    }

    public void setImportance(Importance importance) {
        this.importance = importance;
    }

    public long getDeadline() {
        return deadline;
    }

    public void setDeadline(long deadline) {
        this.deadline = deadline;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public String getOrderNumber() {
        return orderNumber;
    }

    public void setOrderNumber(String orderNumber) {
        this.orderNumber = orderNumber;
    }

    public void setAssignees(List<OrderAssignee> assignees) {
        this.assignees = assignees;
    }

    public void setAuditors(List<OrderAuditor> auditors) {
        this.auditors = auditors;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Unlike the people getters, this returns null when no attachments were set.
     */
    public List<FileAttachment> getAttachments() {
        return attachments;
    }

    public void setAttachments(List<FileAttachment> attachments) {
        this.attachments = attachments;
    }

    public DocumentBase getDocumentBase() {
        return documentBase;
    }

    public void setDocumentBase(DocumentBase documentBase) {
        this.documentBase = documentBase;
    }

    /**
     * Sorts by deadline, earliest first, using comparisons and no subtraction. A deadline of 100
     * against 200 gives -1, and equal deadlines give 0.
     */
    @Override
    public int compareTo(Order o) {
        return deadline > o.deadline ? 1 : deadline < o.deadline ? -1 : 0;
    }

    /**
     * Runs the OrderState test that matches the requested filter. OUTPUT has no case, so it gives
     * false, and a null orderState throws NullPointerException at the switch.
     */
    public boolean isInState(OrderState orderState) {
        boolean result = false;

        switch (orderState) {
            case ALL:
                result = OrderState.isItemInAll(this);
                break;
            case ENDED:
                result = OrderState.isItemEnded(this);
                break;
            case IMPORTANT:
                result = OrderState.isItemImportant(this);
                break;
            case OPEN:
                result = OrderState.isItemInWork(this);
                break;
            case OVERDUE:
                result = OrderState.isItemOverdue(this);
                break;
            case TO_CHECK:
                result = OrderState.isItemCheck(this);
                break;
            case UNSYNCRONIZED:
                result = OrderState.isItemUnsyncronized(this);
                break;
        }

        return result;
    }

    @Override
    public String toString() {
        return "Order{" +
                "id='" + id + '\'' +
                ", title='" + title + '\'' +
                ", description='" + description + '\'' +
                ", orderNumber='" + orderNumber + '\'' +
                ", createdAt=" + createdAt +
                ", deadline=" + deadline +
                ", importance=" + importance +
                ", status=" + status +
                ", assignees=" + assignees +
                ", auditors=" + auditors +
                ", divisionAccess=" + divisionAccess +
                ", divisionAccesses=" + divisionAccesses +
                ", attachments=" + attachments +
                "} " + super.toString();
    }
}
