/*
 * Body for changing the people on an order by order_id. It carries either assignees or auditors,
 * and the setters keep the other list null.
 */
package ru.wellalix.ceoboard.models.retrofit_service.body;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PutOrderPeoplesBody {
    @SerializedName("order_id")
    private String orderId;
    private List<String> assignees;
    private List<String> auditors;

    public PutOrderPeoplesBody(String orderId) {
        this.orderId = orderId;
    }

    /**
     * Clears auditors, so only the list from the setter called last is kept. For example,
     * setAuditors(a) followed by setAssignees(b) leaves assignees b and auditors null.
     */
    public void setAssignees(List<String> assignees) {
        auditors = null;
        this.assignees = assignees;
    }

    public void setAuditors(List<String> auditors) {
        assignees = null;
        this.auditors = auditors;
    }
}
