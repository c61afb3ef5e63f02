/*
 * Describes one input field of a task form or event: its kind, label, required flag, and reference
 * or default data. It is stored through ORMLite and read from JSON. Jackson does not map it
 * through field annotations. Instead, the nested deserializer walks the JSON tree key by key and
 * fills a fresh instance through the setters. A row can point at an event through eventId or at a
 * process template through processTemplateId. Both columns accept null.
 */
package ru.wellalix.ceoboard.models.entity.tasks.events;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.deser.std.StdDeserializer;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.IOException;

import ru.wellalix.ceoboard.models.entity.enums.DataFieldType;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonDeserialize(using = TaskDataField.TaskDataFieldDeserializer.class)
@DatabaseTable
public class TaskDataField {
    /**
     * Fixed ids for standard form fields, for comparison against getId() values read from JSON.
     */
    public final static String ID_TITLE = "title";
    public final static String ID_DESCRIPTION = "description";
    public final static String ID_DEADLINE = "deadline";
    public final static String ID_IMPORTANCE = "importance";
    public final static String ID_ASSIGNER = "assigner";
    public final static String ID_AUDITOR = "auditor";
    public final static String ID_DATE = "date";
    public final static String ID_RESULT = "result";
    public final static String ID_COORDINATIONS = "coordinations";

    /**
     * Known referenceType value, for comparison with getReferenceType().
     */
    public static final String REFERENCE_TYPE_EMPLOYEES = "employees";

    /**
     * No column in this class is marked as an ORMLite id, so several rows can share the same field
     * id.
     */
    @DatabaseField
    private String id;

    /**
     * Starts as UNSUPPORTED until setType is called, which the deserializer always does.
     */
    @DatabaseField
    private DataFieldType type = DataFieldType.UNSUPPORTED;

    @DatabaseField
    private String title;

    @DatabaseField
    private boolean required;

    @DatabaseField
    private String comment;

    @DatabaseField
    private String placeholder;

    /**
     * The JSON key is reference_type. The Gson annotation gives the same key name if Gson handles
     * this class.
     */
    @JsonProperty("reference_type")
    @SerializedName("reference_type")
    @DatabaseField
    private String referenceType;

    /**
     * Kept as one string column; the deserializer stores the node's asText() form.
     */
    @JsonProperty("default_values")
    @SerializedName("default_values")
    @DatabaseField
    private String defaultValues;

    /**
     * Owning event reference. It is nullable, as is processTemplateId, so a row can be tied to
     * just one of them.
     */
    @DatabaseField(canBeNull = true)
    private String eventId;

    @DatabaseField(canBeNull = true)
    private String processTemplateId;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public DataFieldType getType() {
        return type;
    }

    public void setType(DataFieldType type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isRequired() {
        return required;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getPlaceholder() {
        return placeholder;
    }

    public void setPlaceholder(String placeholder) {
        this.placeholder = placeholder;
    }

    public String getReferenceType() {
        return referenceType;
    }

    public void setReferenceType(String referenceType) {
        this.referenceType = referenceType;
    }

    public String getDefaultValues() {
        return defaultValues;
    }

    public void setDefaultValues(String defaultValues) {
        this.defaultValues = defaultValues;
    }

    public String getEventId() {
        return eventId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public String getProcessTemplateId() {
        return processTemplateId;
    }

    public void setProcessTemplateId(String processTemplateId) {
        this.processTemplateId = processTemplateId;
    }

    public static class TaskDataFieldDeserializer extends StdDeserializer<TaskDataField> {
        /**
         * Separate mapper, used only to turn the type node into a DataFieldType under that enum's
         * own Jackson rules.
         */
        private ObjectMapper objectMapper = new ObjectMapper();

        public TaskDataFieldDeserializer(Class<?> vc) {
            super(vc);
        }

        public TaskDataFieldDeserializer() {
            this(null);
        }

        @Override
        public TaskDataField deserialize(JsonParser jp, DeserializationContext ctxt)
                throws IOException, JsonProcessingException {
            // Reads the whole object into a tree first, so key order does not matter and keys not
            // checked below are simply skipped.
            JsonNode node = jp.getCodec().readTree(jp);
            String identifier = null;
            // Every key is optional. A missing key leaves its local value null, or false for
            // required.
            if (node.has("id")) {
                // asText() also accepts non-string nodes; for example, a numeric id 42 becomes
                // "42".
                identifier = node.get("id").asText();
            }

            DataFieldType type = null;
            if (node.has("type")) {
                // traverse() gives a parser over just this subtree, so the value is resolved by
                // DataFieldType's own Jackson mapping.
                type = objectMapper.readValue(node.get("type").traverse(), DataFieldType.class);
            }

            String title = null;
            if (node.has("title")) {
                title = node.get("title").asText();
            }

            boolean required = false;
            if (node.has("required")) {
                // asBoolean() gives true for JSON true, the string "true" or a non-zero number
                // such as 1; other values give false.
                required = node.get("required").asBoolean();
            }

            String comment = null;
            if (node.has("comment")) {
                comment = node.get("comment").asText();
            }

            String placeholder = null;
            if (node.has("placeholder")) {
                placeholder = node.get("placeholder").asText();
            }

            String reference_type = null;
            if (node.has("reference_type")) {
                reference_type = node.get("reference_type").asText();
            }

            String default_values = null;
            if (node.has("default_values")) {
                default_values = node.get("default_values").asText();
            }

            String eventId = null;
            // These two keys are read in camelCase, unlike reference_type and default_values
            // above.
            if (node.has("eventId")) {
                eventId = node.get("eventId").asText();
            }

            String processTemplateId = null;
            if (node.has("processTemplateId")) {
                processTemplateId = node.get("processTemplateId").asText();
            }

            // Values are applied only after every key has been read, all through the public
            // setters.
            TaskDataField taskDataField = new TaskDataField();
            taskDataField.setId(identifier);
            taskDataField.setType(type);
            taskDataField.setTitle(title);
            taskDataField.setRequired(required);
            taskDataField.setComment(comment);
            taskDataField.setPlaceholder(placeholder);
            taskDataField.setReferenceType(reference_type);
            taskDataField.setDefaultValues(default_values);

            taskDataField.setEventId(eventId);
            taskDataField.setProcessTemplateId(processTemplateId);

            return taskDataField;
        }
    }
}
