/*
 * Request body for creating an order, filled through a nested builder that sets fields on one
 * OrderCreateRequest and hands it back. Gson writes the fields under their names or their
 * SerializedName keys. Fields the builder has no method for (auditors, check start date,
 * checkpoints type, notifications) stay null or zero.
 */
package ru.wellalix.ceoboard.models.retrofit_service.responces;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class OrderCreateRequest {
    private String title;
    private long deadline;
    private String importance;
    @SerializedName("allow_editing")
    private boolean allowEditing;
    private String description;
    private String author;
    private List<String> assignees;
    private List<String> auditors;
    @SerializedName("check_start_date")
    private long checkStartDate;
    @SerializedName("checkpoints_type")
    private String checkpointsType;
    private List<String> notifications;


    public static OrderCreateRequestBuilder getBuilder() {
        return new OrderCreateRequestBuilder();
    }

    /**
     * Static nested builder. Each with method assigns one field and returns the builder so calls
     * chain, e.g. getBuilder().withTitle(t).withDeadline(d).build().
     */
    public static class OrderCreateRequestBuilder {
        /**
         * One request per builder, created up front. build returns that same object, so with calls
         * made after build change the request already returned.
         */
        OrderCreateRequest request = new OrderCreateRequest();

        public OrderCreateRequestBuilder withTitle(String newTitle) {
            request.title = newTitle;
            return this;
        }

        public OrderCreateRequestBuilder withDeadline(long newDeadline) {
            request.deadline = newDeadline;
            return this;
        }

        public OrderCreateRequestBuilder withImportance(String importance) {
            request.importance = importance;
            return this;
        }


        public OrderCreateRequestBuilder withAllowEditing(boolean val) {
            request.allowEditing = val;
            return this;
        }

        public OrderCreateRequestBuilder withDescription(String description) {
            request.description = description;
            return this;
        }

        public OrderCreateRequestBuilder withAuthor(String author) {
            request.author = author;
            return this;
        }

        /**
         * Stores the given list reference as is, so later changes to that list show up in the
         * request.
         */
        public OrderCreateRequestBuilder withAssignees(List<String> assignees) {
            request.assignees = assignees;
            return this;
        }

        public OrderCreateRequest build() {
            return request;
        }
    }


}
