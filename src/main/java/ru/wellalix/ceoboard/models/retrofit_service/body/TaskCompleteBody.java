package ru.wellalix.ceoboard.models.retrofit_service.body;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.List;

import ru.wellalix.ceoboard.ui.tasks.data_fields.DataFieldValue;

/**
 * Body for completing a task event. It carries task and event ids and a params map built from
 * data-field values keyed by title. requested_deadline_change has no setter, so it is always sent
 * as false.
 */
public class TaskCompleteBody {
    @SerializedName("task_id")
    private String taskId;
    @SerializedName("event_id")
    private String eventId;
    private HashMap<String, Object> params;
    @SerializedName("requested_deadline_change")
    private boolean requestedDeadlineChange = false;

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    /**
     * Builds a new map on every call, dropping any params set before. The list itself must be
     * non-null for the loop.
     */
    public void setParams(List<DataFieldValue> params) {
        this.params = new HashMap<>();
        for (DataFieldValue param : params) {
            // Null entries are skipped.
            if (param != null) {
                // param.getValue() may be null
                this.params.put(param.getTitle(), param.getValue());
            }
        }
    }
}
