/*
 * Access levels that Gson and Jackson map from the JSON strings "read" and "write".
 */
package ru.wellalix.ceoboard.models.entity.enums;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

@JsonIgnoreProperties(ignoreUnknown = true)
public enum AccessRights {
    @SerializedName(value = "read")
    @JsonProperty(value = "read")
    READ,

    /**
     * Has no JSON name annotation, so it matches only its own constant name; its position still
     * shifts WRITE's ordinal.
     */
    accessRigths,

    @SerializedName(value = "write")
    @JsonProperty(value = "write")
    WRITE
}
