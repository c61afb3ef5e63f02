/*
 * Body for creating a task from a business process template. It carries the template id, a data
 * map, a root object under root_object, an attachment list and an int under outgoing_id. Callers
 * fill it through plain setters after the no-argument constructor.
 */
package ru.wellalix.ceoboard.models.retrofit_service.body;

import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Map;

import ru.wellalix.ceoboard.models.entity.DocumentBase;

public class TaskCreateBody {

    @SerializedName("business_process_template_id")
    private String businessProcessTemplateId;

    @SerializedName("data")
    private Map<String, Object> data;

    @SerializedName("root_object")
    private DocumentBase documentBase;

    private List<String> attachments;

    /**
     * Sent under the key outgoing_id, not under its field name. Being a primitive int, it is 0 if
     * never set.
     */
    @SerializedName("outgoing_id")
    private int outgoingDateTime;

    public TaskCreateBody() {
    }

    public String getBusinessProcessTemplateId() {
        return businessProcessTemplateId;
    }

    public void setBusinessProcessTemplateId(String businessProcessTemplateId) {
        this.businessProcessTemplateId = businessProcessTemplateId;
    }

    public Map<String, Object> getData() {
        return data;
    }

    /**
     * Stores the caller's map itself, so changes the caller makes to it later also show in this
     * body.
     */
    public void setData(Map<String, Object> data) {
        this.data = data;
    }

    /**
     * Attachments and the root object have setters but no getters in this class.
     */
    public void setAttachments(List<String> attachments) {
        this.attachments = attachments;
    }

    public void setDocumentBase(DocumentBase documentBase) {
        this.documentBase = documentBase;
    }

    public int getOutgoingDateTime() {
        return outgoingDateTime;
    }

    public void setOutgoingDateTime(int outgoingDateTime) {
        this.outgoingDateTime = outgoingDateTime;
    }
}
