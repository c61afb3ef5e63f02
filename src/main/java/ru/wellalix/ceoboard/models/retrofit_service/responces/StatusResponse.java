/*
 * Response reduced to a success code and an optional error.
 */
package ru.wellalix.ceoboard.models.retrofit_service.responces;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import ru.wellalix.ceoboard.models.entity.ErrorCEO;

@JsonIgnoreProperties(ignoreUnknown = true)
public class StatusResponse {
    /**
     * success arrives as an int, and only exactly 1 counts, so 0, 2 or a missing key give false.
     */
    private final static int SUCCESS_NUM = 1;
    private int success;
    private ErrorCEO error;

    public boolean isSuccess() {
        return success == SUCCESS_NUM;
    }

    /**
     * Returns the error's description, or null when no error object was parsed.
     */
    public String getError() {
        return error == null ? null : error.description;
    }
}
