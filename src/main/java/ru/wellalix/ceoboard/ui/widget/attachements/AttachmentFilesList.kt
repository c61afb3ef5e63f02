/*
 * Shows a vertical LinearLayout with a label above a two-column RecyclerView grid of attachments.
 * Item rendering, click handling and modes are delegated to AttachmentFilesAdapter. Every
 * constructor calls init, which adds the label first and then the list, so the label sits on top.
 * The setters only forward listeners and flags to the adapter. The adapter's open callback comes
 * back to openFile, which starts an external viewer through a FileProvider content URI.
 */
package ru.wellalix.ceoboard.ui.widget.attachements

import android.content.Context
import android.content.Intent
import android.support.v4.content.ContextCompat
import android.support.v4.content.FileProvider
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import java.io.File

import ru.wellalix.ceoboard.MyApp
import ru.wellalix.ceoboard.R
import ru.wellalix.ceoboard.models.entity.tasks.FileAttachmentForView
import ru.wellalix.ceoboard.models.utils.Utils

class AttachmentFilesList : LinearLayout {
    private lateinit var attachmentList: RecyclerView
    private lateinit var attachmentFilesAdapter: AttachmentFilesAdapter
    private lateinit var label: TextView

    constructor(context: Context?) : super(context) {
        init()
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        init()
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init()
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int)
            : super(context, attrs, defStyleAttr, defStyleRes) {
        init()
    }

    /**
     * Every public method relies on the lateinit fields set here, so it can only be used after a
     * constructor has run.
     */
    private fun init() {
        orientation = VERTICAL

        initLabel()
        initList()
    }

    private fun initList() {
        attachmentList = RecyclerView(context)
        // The grid starts with two columns per row. setCountOnRow can change this later.
        attachmentList.layoutManager = GridLayoutManager(context, 2, GridLayoutManager.VERTICAL, false)
        // The adapter starts with an empty list and is filled only by updateAttachments.
        attachmentFilesAdapter = AttachmentFilesAdapter(ArrayList())
        attachmentFilesAdapter.openFileClickListener = (object : AttachmentFilesAdapter.OpenFileClickListener {
            override fun openFile(fileToOpen: File) {
                this@AttachmentFilesList.openFile(fileToOpen)
            }
        })
        attachmentList.adapter = attachmentFilesAdapter
        attachmentList.addItemDecoration(AttachmentsItemDecoration())
        addView(attachmentList)
    }

    /**
     * The cast works because initList always installs a GridLayoutManager.
     */
    fun setCountOnRow(count: Int) {
        (attachmentList.layoutManager as GridLayoutManager).spanCount = count
    }

    fun setOnFileClickListener(downloadFileClickListener: AttachmentFilesAdapter.DownloadFileClickListener) {
        attachmentFilesAdapter.downloadFileClickListener = downloadFileClickListener
    }

    fun setOnAddFileClickListener(addFileClickListener: AttachmentFilesAdapter.AddFileClickListener) {
        attachmentFilesAdapter.addFileClickListener = addFileClickListener
    }

    fun setUploadFileClickListener(uploadFileClickListener: AttachmentFilesAdapter.UploadFileClickListener) {
        attachmentFilesAdapter.uploadFileClickListener = uploadFileClickListener
    }

    fun setRemoveFileClickListener(removeFileClickListener: AttachmentFilesAdapter.RemoveFileClickListener) {
        attachmentFilesAdapter.removeFileClickListener = removeFileClickListener
    }

    /**
     * super is not called, so the view's own enabled state does not change. The adapter flag is
     * changed instead and every item is rebound.
     */
    override fun setEnabled(enable: Boolean) {
        attachmentFilesAdapter.enabled = enable
        attachmentFilesAdapter.notifyDataSetChanged()
    }

    private fun initLabel() {
        label = TextView(context)
        label.setText(R.string.attachments_list_label)
        label.setTextColor(ContextCompat.getColor(context, R.color.text_blue_color))
        label.setPadding(resources.getDimensionPixelOffset(R.dimen.padding_side), 0, resources.getDimensionPixelOffset(R.dimen.padding_side), 0)
        // INVISIBLE rather than GONE keeps the label's space, so the grid does not move when the
        // label appears.
        label.visibility = View.INVISIBLE
        addView(label)
    }

    fun setAddAttachmentsFilesMode(addFilesMode: Boolean) {
        attachmentFilesAdapter.addFilesMode = addFilesMode
    }

    fun updateAttachments(attachments: List<FileAttachmentForView>) {
        // An empty list hides the label, and one or more attachments show it.
        label.visibility = if (attachments.isEmpty()) View.INVISIBLE else View.VISIBLE
        attachmentFilesAdapter.updateAttachments(attachments)
    }

    /**
     * A file that does not exist is ignored without any message. Failures, including getUriForFile
     * throwing when no provider is set up for the package name plus ".provider", are logged and
     * shown as a toast.
     */
    fun openFile(fileToOpen: File) {
        try {
            if (fileToOpen.exists()) {
                val uri = FileProvider.getUriForFile(context, context.applicationContext.packageName + ".provider", fileToOpen)
                var type: String? = context.contentResolver.getType(uri)
                if (type == null) {
                    // The wildcard type lets any viewer offer to open the file when the resolver
                    // reports no type.
                    type = "*/*"
                }
                val intent = Intent(Intent.ACTION_VIEW)
                intent.setDataAndType(uri, type)
                // The view's context may not be an Activity, and starting an activity from a
                // non-Activity context requires this flag.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                // The receiving app needs this grant to read the content URI.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                context.startActivity(intent)
            }
        } catch (error: Throwable) {
            Utils.logException(this, error)
            Toast.makeText(MyApp.getApp(), R.string.attachments_opening_file_failed, Toast.LENGTH_SHORT).show()
        }
    }
}
