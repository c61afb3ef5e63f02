/*
 * Keeps a list of file attachments and tracks which of them are loading or have failed, and merges
 * the three into a list of view items. Attachments come in through updateAttachments or through
 * uploads, which add a row under a random temporary id and later switch it to the id the
 * repository returns. The shared loading and error sets use the attachment id as the key for
 * downloads and the uri string for uploads, and every change to them is made under the instance
 * lock. Subscribing to subscribeAttachmentsForView starts the merge, and each merged list can
 * start the download of one image.
 */
package ru.wellalix.ceoboard.interactors

import android.net.Uri
import android.provider.OpenableColumns

import com.jakewharton.rxrelay2.BehaviorRelay

import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Function3
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers

import java.io.InputStream
import java.util.Collections
import java.util.UUID

import org.apache.commons.io.FilenameUtils

import ru.wellalix.ceoboard.MyApp
import ru.wellalix.ceoboard.models.data.repositories.FileAttachmentsRepository
import ru.wellalix.ceoboard.models.entity.tasks.FileAttachment
import ru.wellalix.ceoboard.models.entity.tasks.FileAttachmentForView
import ru.wellalix.ceoboard.models.utils.Utils

class FileAttachmentInteractor {

    /**
     * Holds the current attachments and is replaced by a new list on most changes, though
     * addNewAttachment and updateFileId also change ids on existing items in place.
     */
    private val attachments = BehaviorRelay.createDefault<List<FileAttachment>>(mutableListOf())
    /**
     * Holds the keys of transfers in progress. Each update builds a new set with plus or minus and
     * does not change the set it replaces.
     */
    private val loadingAttachments = BehaviorRelay.createDefault<Set<String>>(
        Collections.synchronizedSet(mutableSetOf())
    )
    /**
     * Holds the keys, of the same kind as loadingAttachments, whose last transfer failed. A retry
     * removes its key when it is subscribed.
     */
    private val errorAttachments = BehaviorRelay.createDefault<Set<String>>(
        Collections.synchronizedSet(mutableSetOf())
    )
    /**
     * Has no initial value, so subscribers receive nothing until subscribeAttachments has produced
     * its first merged list.
     */
    private val attachmentsForView = BehaviorRelay.create<List<FileAttachmentForView>>()

    private val fileAttachmentsRepository = MyApp.getApp().accountManager.currentAccount.fileAttachmentsRepository
    private val compositeDisposable = CompositeDisposable()

    /**
     * A null list is ignored, and the current attachments stay as they are.
     */
    fun updateAttachments(fileAttachments: List<FileAttachment>?) {
        fileAttachments?.let {
            attachments.accept(it)
        }
    }

    fun downloadFile(fileId: String): Flowable<Double> {
        // Looks the id up in the list held at subscription time. If no attachment matches,
        // firstOrError fails with NoSuchElementException, which also reaches doOnError and marks
        // the id as failed.
        return attachments.firstOrError()
            .flatMapPublisher {
                Flowable.fromIterable(it)
            }.filter { it.id == fileId }
                .firstOrError()
                .flatMapPublisher {
                    fileAttachmentsRepository.loadAttachmentFile(it)
                }.doOnSubscribe {
                    // Inside these lambdas this is the interactor, so each read-modify-write of a
                    // set uses the same lock as the @Synchronized methods. The error mark is
                    // cleared before the loading mark is set, so a retry shows as loading and not
                    // as failed.
                    synchronized(this) { errorAttachments.accept(errorAttachments.value.minus(fileId)) }
                    synchronized(this) { loadingAttachments.accept(loadingAttachments.value.plus(fileId)) }
                }.doOnTerminate {
                    // doOnTerminate runs on both completion and error, so the loading mark is
                    // removed in either case. A cancelled download does not reach this step.
                    synchronized(this) { loadingAttachments.accept(loadingAttachments.value.minus(fileId)) }
                }.doOnError{
                    synchronized(this) { errorAttachments.accept(errorAttachments.value.plus(fileId)) }
                }
    }

    fun subscribeAttachmentsForView(): Flowable<List<FileAttachmentForView>> {
        var combine: Disposable? = null
        // With LATEST, a slow subscriber gets only the newest merged list and the lists in between
        // are dropped.
        return attachmentsForView.toFlowable(BackpressureStrategy.LATEST)
            .doOnSubscribe {
                // Each subscriber starts its own combine, and its cancel stops only that one.
                combine = subscribeAttachments()
            }
            .doOnCancel {
                combine?.dispose()
            }
    }

    private fun subscribeAttachments(): Disposable {
        val attachmentsFlowable = attachments.toFlowable(BackpressureStrategy.LATEST)
        val loadingAttachmentsFlowable = loadingAttachments.toFlowable(BackpressureStrategy.LATEST)
        val errorAttachmentsFlowable = errorAttachments.toFlowable(BackpressureStrategy.LATEST)
        // combineLatest emits once every source has a value. All three relays start with defaults,
        // so the first merged list arrives at subscription and a new one follows any change to
        // attachments, loading or errors.
        return Flowable.combineLatest(attachmentsFlowable, loadingAttachmentsFlowable, errorAttachmentsFlowable,
            Function3 { a: List<FileAttachment>, b: Set<String>, c: Set<String> ->
                FileAttachmentForView.convertAttachmentsForView(a, b, c, fileAttachmentsRepository)
            }).doOnNext {
                // The download started here changes loadingAttachments, which produces another
                // merged list and calls this method again.
                startImageFilesLoadingIfNeeded(it)
            }
            .subscribe(attachmentsForView)
            .addTo(compositeDisposable)
    }

    private fun startImageFilesLoadingIfNeeded(attachments: List<FileAttachmentForView>) {
        // Start downloading only the first matching image attachment
        for (attachment in attachments) {
            // State, upload status and type are all read from the view item, so
            // convertAttachmentsForView decides what counts as ready.
            if (attachment.state == FileAttachmentForView.ATTACHMENT_FILE_STATE_READY_TO_LOAD
                && !attachment.isFileForUpload()
                && attachment.type == FileAttachmentForView.ATTACHMENT_FILE_VIEW_TYPE_IMAGE
            ) {
                // Failures are only logged here, and downloadFile itself marks the id as failed.
                downloadFile(attachment.id).subscribeOn(Schedulers.io()).subscribe({}, {
                    Utils.logException(this@FileAttachmentInteractor, it)
                })
                break
            }
        }
    }

    fun uploadFile(uri: Uri): Single<Pair<String, String>> {
        // The name is resolved at call time, before subscription, so a bad uri throws here and not
        // through the Single.
        val fileName = getFileNameByUri(uri)
        // Serves as the attachment id until the repository returns the real one, which
        // updateFileId then writes back.
        val fileTempId = UUID.randomUUID().toString()
        return Single.create<InputStream> {
            // If openInputStream returns null, the !! throws NullPointerException. Single.create
            // passes that on as an error, so doOnError marks the uri as failed.
            it.onSuccess(MyApp.getApp().contentResolver.openInputStream(uri)!!)
        }.flatMap {
            fileAttachmentsRepository.uploadAttachmentFile(it, fileName, fileTempId)
        }.map {
            // The result pairs the id returned by the repository with the display name.
            Pair(it, fileName)
        }.doOnSubscribe {
            addNewAttachment(fileTempId, fileName, uri)
            synchronized(this) { errorAttachments.accept(errorAttachments.value.minus(uri.toString())) }
            synchronized(this) { loadingAttachments.accept(loadingAttachments.value.plus(uri.toString())) }
        }.doOnSuccess {
            updateFileId(fileTempId, it.first)
        }.doOnEvent { _, _ ->
            synchronized(this) { loadingAttachments.accept(loadingAttachments.value.minus(uri.toString())) }
        }.doOnError{
            synchronized(this) { errorAttachments.accept(errorAttachments.value.plus(uri.toString())) }
        }
    }

    /**
     * Follows the same flow and uses the same uri-keyed marks as uploadFile, but hands the stream
     * to prepareAttachmentFileToUpload.
     */
    fun prepareFileToUpload(uri: Uri): Single<Pair<String, String>> {
        val fileName = getFileNameByUri(uri)
        val fileTempId = UUID.randomUUID().toString()
        return Single.create<InputStream> {
            it.onSuccess(MyApp.getApp().contentResolver.openInputStream(uri)!!)
        }.flatMap {
            fileAttachmentsRepository.prepareAttachmentFileToUpload(it, fileName, fileTempId)
        }.map {
            Pair(it, fileName)
        }.doOnSubscribe {
            addNewAttachment(fileTempId, fileName, uri)
            synchronized(this) { errorAttachments.accept(errorAttachments.value.minus(uri.toString())) }
            synchronized(this) { loadingAttachments.accept(loadingAttachments.value.plus(uri.toString())) }
        }.doOnSuccess {
            updateFileId(fileTempId, it.first)
        }.doOnEvent { _, _ ->
            synchronized(this) { loadingAttachments.accept(loadingAttachments.value.minus(uri.toString())) }
        }.doOnError{
            synchronized(this) { errorAttachments.accept(errorAttachments.value.plus(uri.toString())) }
        }
    }

    @Synchronized
    fun removeUploadedFile(fileId: String){
        var found: FileAttachment? = null
        val currentAttachments = attachments.value
        for(fileAttachment in currentAttachments){
            if(fileAttachment.id == fileId){
                found = fileAttachment
                break
            }
        }

        // Only the first attachment with this id is removed. For an unknown id the list is left
        // unchanged but still emitted again, and the repository is still asked to remove the file.
        val newAttachments = if(found != null) currentAttachments.minus(found) else currentAttachments
        attachments.accept(newAttachments)

        fileAttachmentsRepository.removeFile(fileId)
    }

    @Synchronized
    private fun addNewAttachment(fileTempId: String, fileName: String, uri: Uri) {
        val currentAttachments = attachments.value
        for(fileAttachment in currentAttachments){
            // Matching by url means that adding the same uri again reuses its row. The id is
            // changed in place and no new list is emitted.
            if(fileAttachment.url == uri.toString()){
                // File was added earlier
                fileAttachment.id = fileTempId
                return
            }
        }
        // Splits the name into a base and an extension, so report.pdf gives report and pdf. The
        // size starts at 0.
        val fileAttachment = FileAttachment(fileTempId, uri.toString(), FilenameUtils.removeExtension(fileName), FilenameUtils.getExtension(fileName), 0L, "")
        val newAttachments = currentAttachments.plus(fileAttachment)
        attachments.accept(newAttachments)
    }

    @Synchronized
    private fun updateFileId(oldFileId: String, newFileId: String){
        val currentAttachments = attachments.value
        for(fileAttachment in currentAttachments){
            if(fileAttachment.id == oldFileId){
                // The id is changed on the shared item, so any list that was already emitted also
                // shows the new id.
                fileAttachment.id = newFileId
                return
            }
        }
        attachments.accept(currentAttachments)
    }

    private fun getFileNameByUri(uri: Uri): String {
        val app = MyApp.getApp()
        // Reads DISPLAY_NAME from the first row. use closes the cursor even when the read throws,
        // and a null cursor fails on the !!.
        app.contentResolver.query(uri, null, null, null, null).use { returnCursor ->
            returnCursor!!.moveToFirst()
            return returnCursor.getString(returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME))
        }
    }
}
