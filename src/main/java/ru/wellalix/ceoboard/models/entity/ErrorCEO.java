package ru.wellalix.ceoboard.models.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The "error" object of a server response. Public fields are mapped by name by both Gson and
 * Jackson.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ErrorCEO {

    public String code;

    public String description;

    public ErrorCEO() {
    }
}
