/*
 * Names the three update actions an order can carry, each tied to the same lowercase wire value
 * for Jackson and Gson so both libraries read and write identical strings.
 */
package ru.wellalix.ceoboard.models.entity.enums;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

@JsonIgnoreProperties(ignoreUnknown = true)
public enum OrderUpdateStatus {
    @JsonProperty("open")
    @SerializedName("open")
    OPEN,
    @JsonProperty("accept")
    @SerializedName("accept")
    ACCEPT,
    @JsonProperty("cancel")
    @SerializedName("cancel")
    CANCEL
}
