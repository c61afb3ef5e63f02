/*
 * Base response with only a public error object. Subclasses add their payload fields, and Jackson
 * skips unknown JSON keys.
 */
package ru.wellalix.ceoboard.models.retrofit_service.responces;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import ru.wellalix.ceoboard.models.entity.ErrorCEO;

@JsonIgnoreProperties(ignoreUnknown = true)
public class RestApiResponse {
    public ErrorCEO error;
}
