/*
 * Maps the type names of card fields from JSON to constants for both Gson and Jackson, one fixed
 * string per constant. The names match the lowercase constant names except UNSUPPORTED, whose JSON
 * name is the empty string.
 */
package ru.wellalix.ceoboard.models.entity.enums;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

/**
 * Типы полей в Datafabric(поля в карточке)
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public enum DataFieldType {

    @JsonProperty("datetime")
    @SerializedName("datetime")
    DATETIME,

    @JsonProperty("text")
    @SerializedName("text")
    TEXT,

    @JsonProperty("boolean")
    @SerializedName("boolean")
    BOOLEAN,

    @JsonProperty("number")
    @SerializedName("number")
    NUMBER,

    @JsonProperty("string")
    @SerializedName("string")
    STRING,

    @JsonProperty("select")
    @SerializedName("select")
    SELECT,

    @JsonProperty("multi_select")
    @SerializedName("multi_select")
    MULTI_SELECT,

    @JsonProperty("attachments")
    @SerializedName("attachments")
    ATTACHMENTS,

    @JsonProperty("importance")
    @SerializedName("importance")
    IMPORTANCE,

    @JsonProperty("string_readonly")
    @SerializedName("string_readonly")
    STRING_READONLY,

    /**
     * Bound to the empty name, so the JSON text "unsupported" does not reach this constant through
     * these annotations.
     */
    @JsonProperty("")
    @SerializedName("")
    UNSUPPORTED;
}
