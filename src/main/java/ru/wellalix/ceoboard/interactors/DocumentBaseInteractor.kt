/*
 * Turns a DocumentBase entry into something the UI can open. Notifications, orders and tasks
 * become a fragment class paired with an argument Bundle, and unknown types give null. Files are
 * downloaded into app storage and handed to an external viewer. getDocumentBaseFragmentData
 * dispatches on the type string. The file branch chains a blocking download
 * (writeResponseBodyToDisk), a sandboxed path check (getAttachmentFile) and a FileProvider view
 * intent (openFile). The shared DatabaseManager is taken from the application once, at
 * construction.
 */
package ru.wellalix.ceoboard.interactors

import android.content.Intent
import android.os.Bundle
import android.support.v4.content.FileProvider
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.FlowableEmitter
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import okhttp3.ResponseBody
import org.apache.commons.io.FileUtils
import retrofit2.converter.jackson.JacksonConverterFactory
import ru.wellalix.ceoboard.MyApp
import ru.wellalix.ceoboard.models.data.repositories.FileAttachmentsRepository
import ru.wellalix.ceoboard.models.database.DatabaseManager
import ru.wellalix.ceoboard.models.entity.DocumentBase
import ru.wellalix.ceoboard.models.retrofit_service.Querys
import ru.wellalix.ceoboard.models.utils.Utils
import ru.wellalix.ceoboard.ui.notifications.info.NotificationInfoFragment
import ru.wellalix.ceoboard.ui.orders.info.OrderInfoMainFragment
import ru.wellalix.ceoboard.ui.tasks.info.TaskInfoFragment

class DocumentBaseInteractor {

    private val databaseManager: DatabaseManager

    init {
        MyApp.getApp().let {
            it.dataManager.run {
                databaseManager = database
            }
        }
    }

    /**
     * Returns null for any type not matched here. The FILE branch also returns null even when it
     * opens a viewer.
     */
    fun getDocumentBaseFragmentData(documentBase: DocumentBase): Pair<Class<*>, Bundle?>? {
        return when (documentBase.type) {
            DocumentBase.DocumentType.NOTIFICATION.type -> openNotification(documentBase.id)
            DocumentBase.DocumentType.ORDER.type -> openOrder(documentBase.id)
            DocumentBase.DocumentType.TASK.type -> openTask(documentBase.id)
            DocumentBase.DocumentType.FILE.type -> openFile(documentBase)
            else -> null
        }
    }

    /**
     * Blocks the calling thread until the download finishes or fails. If the download fails, it
     * still tries to open whatever file is already on disk at that path. The method always returns
     * null, so callers never get a fragment for files.
     */
    private fun openFile(documentBase: DocumentBase): Pair<Class<*>, Bundle?>? {
        if (documentBase.url.isNotBlank()) {
            // A title that escapes the files directory stops the method here, before any network
            // call.
            val attachmentFile = getAttachmentFile(documentBase) ?: return null
            MyApp.getApp().run {
                currentUser.run {
                    Querys.createApi(
                        password,
                        address, JacksonConverterFactory.create()
                    )
                }
            }
                .getAttachmentFile(documentBase.url)
                .flatMapPublisher { responseBody ->
                    writeResponseBodyToDisk(documentBase, responseBody)
                }
                .last(0.0)
                .map {
                    // Each progress item is only a tick. last(0.0) waits for completion, and the
                    // result is replaced by the target file.
                    attachmentFile
                }
                .doOnError { Utils.logException(this, it) }
                .onErrorReturnItem(attachmentFile)
                .subscribeOn(Schedulers.io())
                .blockingGet()
                .let {
                    // Opens the file only if it exists, so a failed first download shows nothing.
                    openFile(it)
                }
        }
        return null
    }

    private fun openNotification(id: String): Pair<Class<*>, Bundle?> {
        // Infix to binds looser than .run, so run acts on the Bundle. When the notification is not
        // in the local database, the pair is returned with a null Bundle, not as a null pair.
        return NotificationInfoFragment::class.java to Bundle().also {
            it.putString("@RFG NOTIFICATION ID", id)
        }.run {
            if (databaseManager.getNotification(id) == null) null else this
        }
    }

    /**
     * Same pattern as openNotification. An order id missing from the database gives the fragment
     * class with a null Bundle.
     */
    private fun openOrder(id: String): Pair<Class<*>, Bundle?> {
        return OrderInfoMainFragment::class.java to Bundle().also {
            it.putString("ORDER ID !@#%FD", id)
        }.run {
            if (databaseManager.getOrderById(id) == null) null else this
        }
    }

    /**
     * Same pattern again. A task absent locally yields the TaskInfoFragment class with no
     * arguments.
     */
    private fun openTask(id: String): Pair<Class<*>, Bundle?> {
        return TaskInfoFragment::class.java to Bundle().also {
            it.putString("AXDFQ@#\$R TASK LID", id)
        }.run {
            if (databaseManager.getTask(id) == null) null else this
        }
    }

    private fun writeResponseBodyToDisk(documentBase: DocumentBase,
                                        body: ResponseBody
    ): Flowable<Double> {
        // Emits 0.0 after every chunk written as a progress tick. BackpressureStrategy.LATEST
        // keeps only the newest tick if the consumer lags.
        return Flowable.create({ e: FlowableEmitter<Double> ->
            try {
                FileAttachmentsRepository.ATTACHMENTS_FOLDER.mkdirs()

                // Recomputes the target path. A failed path check throws here and is reported
                // through the outer catch.
                val newAttachmentFile = getAttachmentFile(documentBase)
                        ?: throw IOException("Invalid attachment file name")
                var inputStream: InputStream? = null
                var outputStream: OutputStream? = null

                try {
                    val fileReader = ByteArray(4096)

                    inputStream = body.byteStream()
                    outputStream = FileOutputStream(newAttachmentFile)

                    while (true) {
                        // Checked before every read, so disposing the subscriber stops the copy
                        // and deletes the partial file.
                        if (e.isCancelled) {
                            FileUtils.deleteQuietly(newAttachmentFile)
                            break
                        }

                        val read = inputStream.read(fileReader)

                        // End of stream. Flush before completing so the file is whole when the
                        // subscriber reacts.
                        if (read == -1) {
                            outputStream.flush()
                            e.onComplete()
                            break
                        }

                        outputStream.write(fileReader, 0, read)

                        e.onNext(0.0)
                    }
                } catch (error: IOException) {
                    // A read or write failure removes the half-written file before signalling the
                    // error.
                    FileUtils.deleteQuietly(newAttachmentFile)
                    e.onError(error)
                } finally {
                    // Runs on success, cancellation and error alike, so both streams are released.
                    inputStream?.close()
                    outputStream?.close()
                }
            } catch (error: IOException) {
                e.onError(error)
            }
        }, BackpressureStrategy.LATEST)
    }

    private fun getAttachmentFile(documentBase: DocumentBase): File? {
        return try {
            val baseDir = MyApp.getApp().filesDir
            // The name is the document title plus ".pdf", placed directly under filesDir.
            val file = File(baseDir.absolutePath, "${documentBase.title}.pdf")
            // The canonical comparison rejects titles that resolve outside filesDir. For example,
            // a title of "../x" canonicalises to the parent's x.pdf, which does not start with
            // filesDir plus a separator, so the method returns null.
            if (file.canonicalPath.startsWith(baseDir.canonicalPath + File.separator)) file else null
        } catch (error: IOException) {
            Utils.logException(this, error)
            null
        }
    }

    private fun openFile(fileToOpen: File) {
        try {
            if (fileToOpen.exists()) {
                // The authority is the package name plus ".provider". It must match a declared
                // FileProvider, or this call throws and the failure is only logged.
                val uri = FileProvider.getUriForFile(MyApp.getApp(),
                                                     MyApp.getApp().applicationContext.packageName + ".provider",
                                                     fileToOpen)
                val mime = MyApp.getApp().contentResolver.getType(uri) ?: "*/*"

                val intent = Intent(Intent.ACTION_VIEW).apply {
                    setDataAndType(uri, mime)
                    // Needed because the activity is started from the application context, not
                    // from an Activity.
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    // Lets the receiving app read the content URI without broader storage access.
                    addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                }

                MyApp.getApp().startActivity(intent)
            }
        } catch (error: Throwable) {
            // Any failure, including having no app able to view the file, is only logged.
            Utils.logException(this, error)
        }

    }

}
