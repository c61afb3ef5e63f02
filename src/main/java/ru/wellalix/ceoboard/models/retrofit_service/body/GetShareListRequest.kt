/*
 * Jackson-mapped wrapper whose nested Response holds the group and user ID lists returned for a
 * share list; unknown JSON fields are ignored at both levels.
 */
package ru.wellalix.ceoboard.models.retrofit_service.body

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

@JsonIgnoreProperties(ignoreUnknown = true)
class GetShareListRequest {

    /**
     * Both lists stay null when their keys are missing from the JSON, so callers must handle null
     * as well as empty.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    class Response {

        /**
         * ИД групп.
         */
        @JsonProperty("group_ids")
        var groupIds: List<String>? = null

        /**
         * ИД пользователей.
         */
        @JsonProperty("user_ids")
        var userIds: List<String>? = null

        override fun toString(): String {
            return "Response(groupIds=$groupIds, userIds=$userIds)"
        }
    }
}
