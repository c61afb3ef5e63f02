/*
 * Runs the feedback screen: it tracks the send form's state, keeps the attachment list in step
 * with the file interactor, and sends subject, message and attachments through the feedback
 * interactor. A BehaviorRelay of int state codes is the single source of truth for the view's
 * enabled, loading and exit status; textChanged and the send result push codes into it. The
 * subscription to that relay renders each code. Attaching a view starts the state and attachment
 * subscriptions and detaching clears them, while a send in flight lives on until freeResources.
 */
package ru.wellalix.ceoboard.ui.feedback

import android.net.Uri

import com.jakewharton.rxrelay2.BehaviorRelay

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers

import ru.wellalix.ceoboard.MyApp
import ru.wellalix.ceoboard.R
import ru.wellalix.ceoboard.interactors.FeedbackInteractor
import ru.wellalix.ceoboard.interactors.FileAttachmentInteractor
import ru.wellalix.ceoboard.models.entity.tasks.FileAttachmentForView
import ru.wellalix.ceoboard.models.retrofit_service.responces.StatusResponse
import ru.wellalix.ceoboard.models.utils.Utils
import ru.wellalix.ceoboard.ui.abstracts.BasePresenter

class FeedbackPresenter : BasePresenter<FeedbackView>() {

    private val feedbackInteractor = FeedbackInteractor()
    private val fileAttachmentInteractor = FileAttachmentInteractor()
    private val stateCompositeDisposable = CompositeDisposable()
    private val attachmentDisposable = CompositeDisposable()
    private val dataCompositeDisposable = CompositeDisposable()
    /**
     * Starts at STATE_TEXT_EMPTY and replays the latest code to each new subscriber, so a view
     * that attaches again gets the current state at once.
     */
    private val stateSubscription: BehaviorRelay<Int> =
            BehaviorRelay.createDefault(STATE_TEXT_EMPTY)
    /**
     * Mirrors the latest list from the attachment stream; sendClicked sends it and freeResources
     * passes it to deleteFiles.
     */
    private val fileAttachmentsToUpload: ArrayList<FileAttachmentForView> = ArrayList()


    override fun setView(view: FeedbackView?) {
        super.setView(view)
        // A null view means detach: the screen subscriptions stop, but dataCompositeDisposable is
        // kept so a send still in flight can finish.
        if (view == null) {
            stateCompositeDisposable.clear()
            attachmentDisposable.clear()
        } else {
            subscribeState()
            subscribeAttachmentsForView()
        }
    }

    fun textChanged(subject: String, message: String) {
        // Both fields must be non-empty, e.g. subject "Bug" with message "" gives STATE_TEXT_EMPTY
        // and sending stays disabled.
        mView?.enableSending(subject.isNotEmpty() && message.isNotEmpty())
        stateSubscription.accept(
                if (subject.isNotEmpty() && message.isNotEmpty())
                    STATE_TEXT_READY
                else
                    STATE_TEXT_EMPTY)
    }

    private fun subscribeState() {
        subscription = stateSubscription
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ state: Int ->
                    mView?.setLoading(false)
                    when (state) {
                        STATE_TEXT_EMPTY -> {
                            mView?.enableSending(false)
                            mView?.enableFields(true)
                        }

                        STATE_TEXT_READY -> {
                            mView?.enableSending(true)
                            mView?.enableFields(true)
                        }

                        STATE_LOADING -> {
                            mView?.enableSending(false)
                            mView?.enableFields(false)
                            mView?.setLoading(true)
                        }

                        // Exits without touching the controls, since the screen is closing.
                        STATE_SENT -> {
                            mView?.exit()
                        }
                    }
                }, { Utils.logException(this@FeedbackPresenter, it) })
    }

    fun addNewFileClicked() {
        mView?.openChooseFileDialog()
    }

    fun addNewFile(fileUri: Uri?) {
        // A null Uri, such as a cancelled picker, is ignored; the success handler does nothing
        // with the result.
        fileUri?.let {
            fileAttachmentInteractor.prepareFileToUpload(fileUri)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                    }, {
                        Utils.logException(this@FeedbackPresenter, it)
                    })
        }
    }

    private fun subscribeAttachmentsForView() {
        // Clearing first keeps repeated setView calls from stacking subscriptions to the same
        // stream.
        attachmentDisposable.clear()
        val disposable = fileAttachmentInteractor.subscribeAttachmentsForView()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ filesToShow: List<FileAttachmentForView> ->
                    fileAttachmentsToUpload.clear()
                    fileAttachmentsToUpload.addAll(filesToShow)
                    mView?.updateAttachments(filesToShow)
                }, {
                    Utils.logException(this@FeedbackPresenter, it)
                })
        disposable.addTo(attachmentDisposable)
    }

    fun removeFileClicked(fileId: String) {
        fileAttachmentInteractor.removeUploadedFile(fileId)
    }

    fun sendClicked(subject: String, message: String) {
        // Subject and message are joined into one text, e.g. "Bug" and "Crash" become "Bug:
        // Crash".
        val disposable = feedbackInteractor.sendFeedback("$subject: $message", fileAttachmentsToUpload)
                .subscribeOn(Schedulers.io())
                .doOnSubscribe { stateSubscription.accept(STATE_LOADING) }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ response: StatusResponse ->
                    if (response.isSuccess) {
                        mView?.showSuccess(MyApp.getApp().getString(R.string.feedback_success))
                        stateSubscription.accept(STATE_SENT)
                    } else {
                        // A failed status shows the server's error text and returns to
                        // STATE_TEXT_READY so the user can send again.
                        mView?.showSuccess(response.error)
                        stateSubscription.accept(STATE_TEXT_READY)
                    }
                }, {
                    // Network or parsing errors also restore STATE_TEXT_READY after showing a
                    // readable message.
                    mView?.showSuccess(Utils.getErrorMessageThrowable(it))
                    stateSubscription.accept(STATE_TEXT_READY)
                    Utils.logException(this@FeedbackPresenter, it)
                })
        disposable.addTo(dataCompositeDisposable)
    }

    override fun freeResources() {
        super.freeResources()
        // Hands the collected attachments to the interactor for deletion, then cancels any send
        // still running.
        feedbackInteractor.deleteFiles(fileAttachmentsToUpload)
        dataCompositeDisposable.clear()
    }

    companion object {

        /**
         * Distinct codes carried by stateSubscription and matched in subscribeState.
         */
        const val STATE_TEXT_EMPTY = 1
        const val STATE_TEXT_READY = 2
        const val STATE_LOADING = 3
        const val STATE_SENT = 4
    }
}
