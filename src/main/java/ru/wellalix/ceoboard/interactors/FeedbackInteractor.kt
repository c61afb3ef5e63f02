/*
 * Sends user feedback text with file attachments. The user's email is looked up first, each
 * attachment is turned into a multipart part, and the result goes to FeedbackRepository. The local
 * copies are deleted only after a successful send. The attachments repository belongs to the
 * account that was current when the interactor was built.
 */
package ru.wellalix.ceoboard.interactors

import android.net.Uri
import io.reactivex.Single
import io.reactivex.functions.Function
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import ru.wellalix.ceoboard.MyApp
import ru.wellalix.ceoboard.models.data.repositories.FeedbackRepository
import ru.wellalix.ceoboard.models.data.repositories.FileAttachmentsRepository
import ru.wellalix.ceoboard.models.entity.tasks.FileAttachmentForView
import ru.wellalix.ceoboard.models.retrofit_service.responces.StatusResponse

class FeedbackInteractor {

    private val fileAttachmentsRepository: FileAttachmentsRepository

    /**
     * Binds to the account active at construction. Switching accounts later does not change this
     * instance.
     */
    init {
        MyApp.getApp().run {
            accountManager.currentAccount.run {
                this@FeedbackInteractor.fileAttachmentsRepository = this.fileAttachmentsRepository
            }
        }
    }

    fun sendFeedback(
            text: String,
            fileAttachments: MutableList<FileAttachmentForView>
    ): Single<StatusResponse> {
        // The email lookup never fails, because it falls back to an empty string. So errors here
        // come from building parts or from the send itself.
        return getUserEmail()
                .map { userEmail ->
                    val files = mutableListOf<MultipartBody.Part>()

                    for (attachment in fileAttachments.iterator()) {
                        files.add(prepareFilePart(attachment))
                    }

                    userEmail to files
                }
                .flatMap { FeedbackRepository.sendFeedback(it.first, text, it.second) }
                .doOnSuccess {
                    // Runs only on success, so a failed send keeps the attachments for a retry.
                    deleteFiles(fileAttachments)
                }
    }

    fun deleteFiles(fileAttachments: MutableList<FileAttachmentForView>) {
        for (fileAttach in fileAttachments) {
            // Destructuring takes the first component, which is passed to removeFile as the id.
            val (id) = fileAttach

            fileAttachmentsRepository.removeFile(id)
        }
    }

    private fun getUserEmail(): Single<String> {
        return MyApp.getApp().dataManager.getPeopleById(MyApp.getApp().currentUser.id)
                .map { it.email }
                .first("")
                .onErrorResumeNext(Function { Single.just("") })
    }

    /**
     * Reads the file through the repository using the title as prefix and the id as URI string.
     * The MIME type is resolved from the attachment's url.
     */
    private fun prepareFilePart(fileAttachment: FileAttachmentForView): MultipartBody.Part {
        val file = fileAttachmentsRepository.getFileFromFileAttachment(prefix = fileAttachment.title,
                                                                       uriString = fileAttachment.id)
        val requestFile = RequestBody.create(
                MediaType.parse(MyApp.getApp().contentResolver.getType(Uri.parse(fileAttachment.url))),
                file)

        // The form field name is the file name without its extension, and the part's filename is
        // the full name.
        return MultipartBody.Part.createFormData(file.nameWithoutExtension, file.name, requestFile)
    }

}
