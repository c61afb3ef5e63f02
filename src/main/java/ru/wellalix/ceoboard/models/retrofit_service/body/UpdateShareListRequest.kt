/*
 * Request body for updating who a report is shared with, sending its id and the group and user ID
 * lists under the keys "id", "group_ids" and "user_ids". The nested Response reads back "error"
 * and "success", and isSuccessful combines them into one verdict.
 */
package ru.wellalix.ceoboard.models.retrofit_service.body

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

import ru.wellalix.ceoboard.models.entity.ErrorCEO

@JsonIgnoreProperties(ignoreUnknown = true)
class UpdateShareListRequest @JsonCreator constructor(
        reportId: String,
        groupIds: List<String>,
        userIds: List<String>
) {

    /**
     * ИД доклада.
     */
    @JsonProperty("id")
    var reportId: String = ""

    /**
     * ИД групп.
     */
    @JsonProperty("group_ids")
    var groupIds: List<String>? = null

    /**
     * ИД участников доклада.
     */
    @JsonProperty("user_ids")
    var userIds: List<String>? = null

    /**
     * Copies the constructor arguments into the annotated properties, so a new request always has
     * non-null lists even though the property types allow null.
     */
    init {
        this.reportId = reportId
        this.groupIds = groupIds
        this.userIds = userIds
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    class Response {

        /**
         * Ошибка.
         */
        @JsonProperty("error")
        var error: ErrorCEO? = null
            /**
             * Only deserialization sets this; callers can read it but cannot change it.
             */
            private set

        /**
         * Признак успеха.
         */
        @JsonProperty("success")
        var result: Boolean? = null
            private set

        /**
         * Проверка на успех.
         */
        fun isSuccessful(): Boolean{
            // Success needs both conditions: an absent or null "success" field gives false, as
            // does any error object, even alongside success true.
            return error == null && result == true
        }

        override fun toString(): String {
            return "Response(result=$result, error=$error)"
        }
    }
}
