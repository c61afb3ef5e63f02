/*
 * Holds the attachment id returned after a file upload, which Jackson writes straight into the
 * field despite the private setter.
 */
package ru.wellalix.ceoboard.models.retrofit_service.responces

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import ru.wellalix.ceoboard.models.entity.ErrorCEO

@JsonIgnoreProperties(ignoreUnknown = true)
class UploadAttachmentFileResponse {

    @field:JsonProperty("attachment_id")
    var attachmentId: String? = null
        private set

    private var error: ErrorCEO? = null

    fun getError(): String? = error?.description

    /**
     * False when an error is present or the id is null or empty.
     */
    val isSuccessful: Boolean
        get() = error == null && !attachmentId.isNullOrEmpty()

    override fun toString(): String {
        return "UploadAttachmentFileResponse(attachmentId=$attachmentId, error=$error)"
    }
}
