/*
 * Declares the callbacks FeedbackPresenter uses to drive the screen: the send button and fields,
 * the loading indicator, the attachment list, the file picker and closing.
 */
package ru.wellalix.ceoboard.ui.feedback

import ru.wellalix.ceoboard.models.entity.tasks.FileAttachmentForView
import ru.wellalix.ceoboard.ui.abstracts.BasePresenter

interface FeedbackView : BasePresenter.BaseView {

    fun enableSending(enable: Boolean)

    fun openChooseFileDialog()

    fun updateAttachments(filesToShow: List<FileAttachmentForView>)

    fun enableFields(enable: Boolean)

    fun setLoading(loading: Boolean)

    fun exit()
}
