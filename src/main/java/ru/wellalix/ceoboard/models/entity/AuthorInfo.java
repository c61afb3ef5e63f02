package ru.wellalix.ceoboard.models.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The "author_info" object of a report. Only the name is kept, in the report's author_info_bd
 * column.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AuthorInfo {

    private String name;

    public AuthorInfo() {
    }

    public String getName() {
        return name;
    }
}
