package ru.wellalix.ceoboard.models.data.repositories

import android.net.Uri
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.FlowableEmitter
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import okhttp3.MediaType
import okhttp3.RequestBody
import okhttp3.ResponseBody
import org.apache.commons.io.FileUtils
import org.apache.commons.io.FilenameUtils
import org.apache.commons.io.IOUtils
import retrofit2.converter.jackson.JacksonConverterFactory
import ru.wellalix.ceoboard.MyApp
import ru.wellalix.ceoboard.models.entity.User
import ru.wellalix.ceoboard.models.entity.tasks.FileAttachment
import ru.wellalix.ceoboard.models.retrofit_service.CEOBoardApi
import ru.wellalix.ceoboard.models.retrofit_service.Querys
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.net.URLConnection

/**
 * Файлы вложений пользователя: downloads attachments into ATTACHMENTS_FOLDER (named by
 * FileAttachment.getFileName(), "<id>.<type>"), uploads new ones through the server and keeps
 * local copies of files picked for sending.
 */
class FileAttachmentsRepository(private val user: User) {

    companion object {
        /**
         * Downloaded and uploaded attachments, as "<attachment id>.<extension>".
         */
        val ATTACHMENTS_FOLDER: File by lazy { File(MyApp.getApp().filesDir, "attachments") }

        /**
         * Copies of files picked for sending, one folder per pick so that the original file name
         * is kept.
         */
        private val PREPARED_FOLDER: File by lazy { File(MyApp.getApp().cacheDir, "prepared_attachments") }

        private const val BUFFER_SIZE = 4096
        private const val DEFAULT_MIME_TYPE = "application/octet-stream"
    }

    private fun api(): CEOBoardApi =
            Querys.createApi(user.password, user.address, JacksonConverterFactory.create())

    /**
     * The local file of a server attachment.
     */
    private fun getLocalFile(attachment: FileAttachment): File =
            File(ATTACHMENTS_FOLDER, attachment.getFileName())

    /**
     * True for a server attachment that is not downloaded yet. A file picked on the device
     * (a content:// url) has nothing to download.
     */
    fun isFileNeedToLoad(attachment: FileAttachment): Boolean {
        if (attachment.url.startsWith("content://")) {
            return false
        }
        return !getLocalFile(attachment).exists()
    }

    /**
     * Downloads the attachment from its url, emitting the percentage done (0..100, or 0 for each
     * chunk when the size is unknown) and completing when the file is in place. The file is
     * written under a temporary name and renamed at the end, so a broken download leaves nothing
     * that looks complete.
     */
    fun loadAttachmentFile(attachment: FileAttachment): Flowable<Double> {
        return api().getAttachmentFile(attachment.url)
                .flatMapPublisher { body -> writeToFile(body, getLocalFile(attachment)) }
                .subscribeOn(Schedulers.io())
    }

    private fun writeToFile(body: ResponseBody, target: File): Flowable<Double> {
        return Flowable.create({ e: FlowableEmitter<Double> ->
            val temp = File(target.parentFile, target.name + ".part")
            try {
                ATTACHMENTS_FOLDER.mkdirs()
                val total = body.contentLength()
                var done = 0L
                body.byteStream().use { input ->
                    FileOutputStream(temp).use { output ->
                        val buffer = ByteArray(BUFFER_SIZE)
                        while (!e.isCancelled) {
                            val read = input.read(buffer)
                            if (read == -1) break
                            output.write(buffer, 0, read)
                            done += read
                            e.onNext(if (total > 0) done * 100.0 / total else 0.0)
                        }
                    }
                }
                if (e.isCancelled) {
                    FileUtils.deleteQuietly(temp)
                } else {
                    FileUtils.deleteQuietly(target)
                    if (!temp.renameTo(target)) {
                        throw IOException("Cannot move the downloaded file to $target")
                    }
                    e.onNext(100.0)
                    e.onComplete()
                }
            } catch (error: IOException) {
                FileUtils.deleteQuietly(temp)
                e.tryOnError(error)
            } finally {
                body.close()
            }
        }, BackpressureStrategy.LATEST)
    }

    /**
     * Sends the file to the server (POST attachments/upload) and gives the new attachment id. A
     * copy is kept as a downloaded attachment, so it opens without a download. fileTempId names
     * the copy until the id is known.
     */
    fun uploadAttachmentFile(inputStream: InputStream, fileName: String, fileTempId: String): Single<String> {
        return Single.fromCallable {
            ATTACHMENTS_FOLDER.mkdirs()
            val temp = File(ATTACHMENTS_FOLDER, "$fileTempId.upload")
            inputStream.use { input -> FileOutputStream(temp).use { IOUtils.copy(input, it) } }
            temp
        }.flatMap { temp ->
            val mime = getMimeType(fileName)
            api().uploadAttachmentFile(fileName, mime, temp.lastModified() / 1000,
                    RequestBody.create(MediaType.parse(mime), temp))
                    .map { response ->
                        if (!response.isSuccessful) {
                            throw IOException(response.getError() ?: "Attachment upload failed")
                        }
                        val id = response.attachmentId!!
                        val extension = FilenameUtils.getExtension(fileName)
                        val stored = File(ATTACHMENTS_FOLDER, "$id.$extension")
                        FileUtils.deleteQuietly(stored)
                        if (!temp.renameTo(stored)) {
                            FileUtils.deleteQuietly(temp)
                        }
                        id
                    }
                    .doOnError { FileUtils.deleteQuietly(temp) }
        }.subscribeOn(Schedulers.io())
    }

    /**
     * Copies the file into local storage for sending later (feedback) and gives the copy's uri
     * string, which stands for the file until it is sent.
     */
    fun prepareAttachmentFileToUpload(inputStream: InputStream, fileName: String, fileTempId: String): Single<String> {
        return Single.fromCallable {
            val folder = File(PREPARED_FOLDER, fileTempId)
            folder.mkdirs()
            val file = File(folder, File(fileName).name)
            inputStream.use { input -> FileOutputStream(file).use { IOUtils.copy(input, it) } }
            Uri.fromFile(file).toString()
        }.subscribeOn(Schedulers.io())
    }

    /**
     * The prepared file behind uriString, named prefix (the name the file is sent with).
     */
    fun getFileFromFileAttachment(prefix: String, uriString: String): File {
        val path = Uri.parse(uriString).path ?: throw IOException("Not a file uri: $uriString")
        val file = File(path)
        if (!file.exists()) {
            throw IOException("No prepared file $file")
        }
        if (file.name == prefix) {
            return file
        }
        val named = File(file.parentFile, File(prefix).name)
        FileUtils.copyFile(file, named)
        return named
    }

    /**
     * Removes the local copy of a file: a prepared file (its uri string) with its folder, or the
     * downloaded files of an attachment id.
     */
    fun removeFile(fileId: String) {
        val uri = Uri.parse(fileId)
        if ("file" == uri.scheme) {
            val path = uri.path ?: return
            val file = File(path)
            if (file.parentFile?.parentFile == PREPARED_FOLDER) {
                FileUtils.deleteQuietly(file.parentFile)
            } else {
                FileUtils.deleteQuietly(file)
            }
            return
        }
        ATTACHMENTS_FOLDER.listFiles { _, name -> name.startsWith("$fileId.") }
                ?.forEach { FileUtils.deleteQuietly(it) }
    }

    /**
     * Deletes the downloaded files of these attachments.
     */
    fun deleteFiles(attachments: List<FileAttachment>) {
        for (attachment in attachments) {
            FileUtils.deleteQuietly(getLocalFile(attachment))
        }
    }

    private fun getMimeType(fileName: String): String =
            URLConnection.guessContentTypeFromName(fileName) ?: DEFAULT_MIME_TYPE
}
