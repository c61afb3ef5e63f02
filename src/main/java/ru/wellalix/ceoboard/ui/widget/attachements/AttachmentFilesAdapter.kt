/*
 * Shows a list of file attachments in a RecyclerView and, when editing is allowed, adds one extra
 * cell at the end for adding a file. The caller passes in a mutable list, and updateAttachments
 * refills that same list and redraws every row. During binding, each item's state and type pick
 * its icon, which overlay is visible, its preview bitmap and what a tap does. User actions go out
 * through five optional listener interfaces. The adapter does not refresh itself when addFilesMode
 * or enabled change, so the caller must trigger a rebind before a change to either one shows.
 */
package ru.wellalix.ceoboard.ui.widget.attachements

import android.graphics.BitmapFactory
import android.net.Uri
import android.support.v7.widget.CardView
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import java.io.File
import ru.wellalix.ceoboard.R
import ru.wellalix.ceoboard.models.entity.tasks.FileAttachmentForView
import ru.wellalix.ceoboard.models.entity.tasks.FileAttachmentForView.Companion.ATTACHMENT_FILE_STATE_CONTENT
import ru.wellalix.ceoboard.models.entity.tasks.FileAttachmentForView.Companion.ATTACHMENT_FILE_STATE_ERROR
import ru.wellalix.ceoboard.models.entity.tasks.FileAttachmentForView.Companion.ATTACHMENT_FILE_STATE_LOADING
import ru.wellalix.ceoboard.models.entity.tasks.FileAttachmentForView.Companion.ATTACHMENT_FILE_STATE_READY_TO_LOAD
import ru.wellalix.ceoboard.models.entity.tasks.FileAttachmentForView.Companion.ATTACHMENT_FILE_VIEW_TYPE_IMAGE
import ru.wellalix.ceoboard.models.entity.tasks.FileAttachmentForView.Companion.ATTACHMENT_FILE_VIEW_TYPE_XLS
import ru.wellalix.ceoboard.models.entity.tasks.FileAttachmentForView.Companion.ATTACHMENT_FILE_VIEW_TYPE_DOC
import ru.wellalix.ceoboard.models.entity.tasks.FileAttachmentForView.Companion.ATTACHMENT_FILE_VIEW_TYPE_PDF
import ru.wellalix.ceoboard.models.entity.tasks.FileAttachmentForView.Companion.ATTACHMENT_FILE_VIEW_TYPE_TXT
import ru.wellalix.ceoboard.models.entity.tasks.FileAttachmentForView.Companion.ATTACHMENT_FILE_VIEW_TYPE_PPT
import ru.wellalix.ceoboard.models.entity.tasks.FileAttachmentForView.Companion.ATTACHMENT_FILE_VIEW_TYPE_ZIP
import ru.wellalix.ceoboard.models.utils.Utils

/**
 * The list given to the constructor is changed in place by updateAttachments, so the caller and
 * the adapter share one list instance.
 */
class AttachmentFilesAdapter(private val attachmentsList: MutableList<FileAttachmentForView>): RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Every listener is optional and is called with ?., so when a listener is unset, the matching
     * tap does nothing.
     */
    var addFileClickListener: AddFileClickListener? = null
    var openFileClickListener: OpenFileClickListener? = null
    var downloadFileClickListener: DownloadFileClickListener? = null
    var uploadFileClickListener: UploadFileClickListener? = null
    var removeFileClickListener: RemoveFileClickListener? = null

    /**
     * These view type ids are only compared with each other, in getItemViewType and
     * onCreateViewHolder.
     */
    private val TYPE_ATTACHMENT = 1
    private val TYPE_ADD_ATTACHMENT = 2

    /**
     * The add cell and the remove buttons appear only when both flags are true. addFilesMode alone
     * also decides whether tapping a failed item uploads it again, so that path ignores enabled.
     */
    var addFilesMode = false
    var enabled = true

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Every view type other than TYPE_ATTACHMENT gets the add cell holder.
        return if (viewType == TYPE_ATTACHMENT) {
            AttachmentFileViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_attachment, parent, false))
        } else {
            AddAttachmentFileViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_add_attachment, parent, false))
        }
    }

    override fun getItemViewType(position: Int): Int {
        // Any position at or past the end of the list is the add cell. For example, with 3
        // attachments, position 3 is the add cell, but only when getItemCount counts it.
        return if (position < attachmentsList.size) TYPE_ATTACHMENT else TYPE_ADD_ATTACHMENT
    }

    /**
     * With 3 attachments, the count is 4 when both flags are true and 3 otherwise.
     */
    override fun getItemCount(): Int = attachmentsList.size + (if (addFilesMode && enabled) 1 else 0)

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is AddAttachmentFileViewHolder) {
            bindAddAttachmentHolder(holder)
        } else {
            // Any holder that is not the add cell holder is taken to be an attachment holder.
            holder as AttachmentFileViewHolder
            val attachmentFile = attachmentsList[position]
            holder.fileTitle.text = attachmentFile.title
            // Each known type picks a placeholder icon, and any other value falls back to the
            // unknown icon.
            val attachmentTypeImageId = when (attachmentFile.type) {
                ATTACHMENT_FILE_VIEW_TYPE_IMAGE -> R.drawable.ic_attachment_image_placeholder
                ATTACHMENT_FILE_VIEW_TYPE_XLS -> R.drawable.ic_attachment_xls_placeholder
                ATTACHMENT_FILE_VIEW_TYPE_DOC -> R.drawable.ic_attachment_doc_placeholder
                ATTACHMENT_FILE_VIEW_TYPE_PDF -> R.drawable.ic_attachment_pdf_placeholder
                ATTACHMENT_FILE_VIEW_TYPE_TXT -> R.drawable.ic_attachment_txt_placeholder
                ATTACHMENT_FILE_VIEW_TYPE_PPT -> R.drawable.ic_attachment_presentation_placeholder
                ATTACHMENT_FILE_VIEW_TYPE_ZIP -> R.drawable.ic_attachment_zip_placeholder
                else -> R.drawable.ic_attachment_unknown_placeholder
            }
            holder.imagePlaceholder.setImageResource(attachmentTypeImageId)
            // processState sets which views are visible, and setupImage below then fills
            // imageContent for image items.
            holder.processState(attachmentFile.state, attachmentFile.type)

            // For non-image items, setupImage clears the image view so that a reused holder does
            // not show an earlier item's picture.
            setupImage(holder, attachmentFile)

            // The remove button is hidden while loading, and outside add mode or when disabled.
            if (attachmentFile.state != ATTACHMENT_FILE_STATE_LOADING && addFilesMode && enabled) {
                holder.attachmentRemove.setOnClickListener {
                    // The id is read from the list when the tap happens, using the position
                    // captured at bind time.
                    removeFileClickListener?.removeFile(attachmentsList[position].id)
                }
                holder.attachmentRemoveContainer.visibility = View.VISIBLE
            } else holder.attachmentRemoveContainer.visibility = View.GONE

            // Loading ignores taps. Content opens the local file. An error in add mode uploads
            // again from the stored url. Every other case asks for a download by id.
            holder.rootView.setOnClickListener {
                // attachmentFile is captured when the row is bound, so a tap uses the state from
                // the last bind. A new state only changes tap behaviour after updateAttachments
                // rebinds the row.
                if (attachmentFile.state != ATTACHMENT_FILE_STATE_LOADING) {
                    if (attachmentFile.state == ATTACHMENT_FILE_STATE_CONTENT) {
                        openFileClickListener?.openFile(attachmentFile.getFile())
                    } else {
                        if (addFilesMode && attachmentFile.state == ATTACHMENT_FILE_STATE_ERROR) {
                            // The stored url string is turned into a Uri and handed to the upload
                            // listener.
                            uploadFileClickListener?.uploadFile(Uri.parse(attachmentFile.url))
                        } else {
                            downloadFileClickListener?.downloadFile(attachmentFile.id)
                        }
                    }
                }
            }
        }
    }

    /**
     * The add cell has no views to fill, so binding it only forwards its tap to
     * addFileClickListener.
     */
    private fun bindAddAttachmentHolder(viewHolder: AddAttachmentFileViewHolder) {
        viewHolder.itemView.setOnClickListener { addFileClickListener?.addFile() }
    }

    /**
     * Images are decoded straight from the local file returned by getFile(). When the file is
     * missing, the image view is left as it was.
     */
    private fun setupImage(viewHolder: AttachmentFileViewHolder?, attachmentFile: FileAttachmentForView) {
        // Only an image gets a decoded preview, and only when its file exists on disk.
        if (attachmentFile.type == ATTACHMENT_FILE_VIEW_TYPE_IMAGE) {
            val file = attachmentFile.getFile()
            if (file.exists()) {
                try {
                    val options = BitmapFactory.Options()
                    // A sample size of 2 decodes the image at half its width and height, a quarter
                    // of the pixels. For example, a 4000x3000 photo becomes a 2000x1500 bitmap.
                    options.inSampleSize = 2
                    // decodeFile returns null when it cannot decode the file, and passing null to
                    // setImageBitmap clears the image view.
                    val bitmap = BitmapFactory.decodeFile(file.path, options)
                    viewHolder?.imageContent?.setImageBitmap(bitmap)
                } catch (t: Throwable) {
                    Utils.logException(this, t)
                }
            }
        } else {
            viewHolder?.imageContent?.setImageDrawable(null)
        }
    }

    /**
     * The shared list is emptied and refilled, and then every row is rebound. This is also how
     * changed states and flags reach the rows.
     */
    fun updateAttachments(attachments: List<FileAttachmentForView>) {
        attachmentsList.clear()
        attachmentsList.addAll(attachments)
        notifyDataSetChanged()
    }

    /**
     * The add cell holder needs no view lookups, because its only behaviour is the click listener
     * set in bindAddAttachmentHolder.
     */
    class AddAttachmentFileViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    /**
     * Views are looked up once when the holder is created. Each cast throws if the layout lacks
     * the id or uses a different view class.
     */
    class AttachmentFileViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val rootView = itemView.findViewById<View>(R.id.attachmentRootView) as CardView
        val fileTitle = itemView.findViewById<View>(R.id.attachmentTitle) as TextView
        val imagePlaceholder = itemView.findViewById<View>(R.id.attachmentImagePlaceholder) as ImageView
        val loadContainer = itemView.findViewById<View>(R.id.attachmentLoadState) as FrameLayout
        val progressContainer = itemView.findViewById<View>(R.id.attachmentProgressState) as FrameLayout
        val errorContainer = itemView.findViewById<View>(R.id.attachmentErrorState) as FrameLayout
        val contentContainer = itemView.findViewById<View>(R.id.attachmentContent) as LinearLayout
        val imageContent = itemView.findViewById<View>(R.id.imageContent) as ImageView
        val attachmentRemoveContainer = itemView.findViewById<View>(R.id.attachmentRemoveContainer) as FrameLayout
        val attachmentRemove = itemView.findViewById<View>(R.id.attachmentRemove) as ImageView

        /**
         * Content shows the image view for an image and the generic content for other types.
         * Ready to load, loading and error show the load, progress and error overlays. Any other
         * state leaves visibility
         * as it was.
         */
        fun processState(state: Int, type: Int) {
            when (state) {
                ATTACHMENT_FILE_STATE_CONTENT -> {
                    // Only images show imageContent, which relies on setupImage to have set the
                    // bitmap for this row.
                    if (type == ATTACHMENT_FILE_VIEW_TYPE_IMAGE) {
                        imageContent.visibility = View.VISIBLE
                        contentContainer.visibility = View.GONE
                    } else {
                        imageContent.visibility = View.GONE
                        contentContainer.visibility = View.VISIBLE
                    }
                    loadContainer.visibility = View.GONE
                    progressContainer.visibility = View.GONE
                    errorContainer.visibility = View.GONE
                }
                ATTACHMENT_FILE_STATE_READY_TO_LOAD -> {
                    imageContent.visibility = View.GONE
                    contentContainer.visibility = View.VISIBLE
                    loadContainer.visibility = View.VISIBLE
                    progressContainer.visibility = View.GONE
                    errorContainer.visibility = View.GONE
                }
                ATTACHMENT_FILE_STATE_LOADING -> {
                    imageContent.visibility = View.GONE
                    contentContainer.visibility = View.VISIBLE
                    loadContainer.visibility = View.GONE
                    progressContainer.visibility = View.VISIBLE
                    errorContainer.visibility = View.GONE
                }
                ATTACHMENT_FILE_STATE_ERROR -> {
                    imageContent.visibility = View.GONE
                    contentContainer.visibility = View.VISIBLE
                    loadContainer.visibility = View.GONE
                    progressContainer.visibility = View.GONE
                    errorContainer.visibility = View.VISIBLE
                }
            }
        }
    }

    /**
     * This is called when the add cell at the end of the list is tapped.
     */
    interface AddFileClickListener {
        fun addFile()
    }

    /**
     * This receives the local file from getFile(), and only for items in the content state.
     */
    interface OpenFileClickListener {
        fun openFile(fileToOpen: File)
    }

    /**
     * This receives the item id when an item that is neither loading nor content is tapped, apart
     * from failed items in add mode.
     */
    interface DownloadFileClickListener {
        fun downloadFile(id: String)
    }

    /**
     * This receives the id of the row whose remove button was tapped. The button is reachable only
     * outside the loading state while both flags are true.
     */
    interface RemoveFileClickListener {
        fun removeFile(fileId: String)
    }

    /**
     * This receives the Uri parsed from an item's url, and only for failed items tapped while
     * addFilesMode is true.
     */
    interface UploadFileClickListener {
        fun uploadFile(uri: Uri)
    }
}
