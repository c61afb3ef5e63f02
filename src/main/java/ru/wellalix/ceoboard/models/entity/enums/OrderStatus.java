/*
 * Lists the order states carried in JSON, mapping each lowercase wire value through both Jackson
 * and Gson annotations to a constant with a numeric priority and a display label.
 */
package ru.wellalix.ceoboard.models.entity.enums;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

@JsonIgnoreProperties(ignoreUnknown = true)
public enum OrderStatus {
    @JsonProperty("draft")
    @SerializedName("draft")
    DRAFT(0, "Просрочено"),

    @JsonProperty("open")
    @SerializedName("open")
    OPEN(1, "Открыто"),

    @JsonProperty("completed")
    @SerializedName("completed")
    COMPLETED(2, "Проверить"),


    @JsonProperty("closed")
    @SerializedName("closed")
    CLOSED(3, "Закрыто"),

    @JsonProperty("cancelled")
    @SerializedName("cancelled")
    CANCELLED(4, "Отменено"),

    @JsonProperty("unsyncronized")
    @SerializedName("unsyncronized")
    UNSYNCRONIZED(5, "Исходящее"),

    /**
     * NOT_DEFINED has no wire annotation, so both libraries match it only by its constant name.
     */
    NOT_DEFINED(6, "not defined");

    /**
     * Priorities run 0 to 6 in declaration order, so here priority equals ordinal().
     */
    public int priority;
    private String name;

    OrderStatus(int priority, String name) {
        this.priority = priority;
        this.name = name;
    }


    /**
     * Returns the label rather than the constant name, so logging or string concatenation shows
     * the label; use name() for the constant.
     */
    @Override
    public String toString() {
        return name;
    }
}
