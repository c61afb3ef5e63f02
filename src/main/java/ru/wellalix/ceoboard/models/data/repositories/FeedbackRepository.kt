/*
 * Sends a feedback message with optional file parts to the account's configured server,
 * authenticated with the current user's password. The request runs on the IO scheduler.
 */
package ru.wellalix.ceoboard.models.data.repositories

import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.converter.jackson.JacksonConverterFactory
import ru.wellalix.ceoboard.MyApp
import ru.wellalix.ceoboard.models.retrofit_service.Querys
import ru.wellalix.ceoboard.models.retrofit_service.responces.StatusResponse

object FeedbackRepository {

    private const val TYPE_SMB = "smb"
    private const val TYPE_PRO = "pro"

    fun sendFeedback(email: String, text: String, files: List<MultipartBody.Part>?): Single<StatusResponse> {
        val password = MyApp.getApp().currentUser.password
        val serverAddress = MyApp.getApp().accountManager.smbUrl
        val api = Querys.createApi(password, serverAddress, JacksonConverterFactory.create())

        // Tells the server which configuration the app runs in: "smb" when isSmbConfiguration is
        // set, else "pro".
        val configurationType = if (MyApp.getApp().isSmbConfiguration) TYPE_SMB else TYPE_PRO
        val emailRequestBody = email
        val message = text
        // The attachments field is always an empty form body; the files travel as the separate
        // parts list, which may be null.
        val attachmentsRequestBody = RequestBody.create(MultipartBody.FORM, "")

        return api.sendFeedback(configurationType, emailRequestBody, message, attachmentsRequestBody, files)
                .subscribeOn(Schedulers.io())
    }
}
