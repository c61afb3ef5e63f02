/*
 * Shows a feedback form with a subject, a message and an attachment list, and forwards each user
 * action to a FeedbackPresenter, which answers through the FeedbackView methods below. The
 * presenter is created once in onCreate and survives configuration changes through retainInstance.
 * The view is attached in onViewCreated and onResume and detached in onPause and onDestroyView.
 * Text watchers are added and removed in the same resume/pause pair. The send button's state is
 * cached so it can be re-applied whenever the toolbar menu is rebuilt.
 */
package ru.wellalix.ceoboard.ui.feedback

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.Toolbar
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup

import kotlinx.android.synthetic.main.fragment_feedback.*

import ru.wellalix.ceoboard.R
import ru.wellalix.ceoboard.models.entity.tasks.FileAttachmentForView
import ru.wellalix.ceoboard.ui.abstracts.BaseFragment
import ru.wellalix.ceoboard.ui.abstracts.ProgressDeterminate
import ru.wellalix.ceoboard.ui.abstracts.navigation.FragmentNavigator
import ru.wellalix.ceoboard.ui.widget.attachements.AttachmentFilesAdapter
import ru.wellalix.ceoboard.ui.widget.attachements.AttachmentFilesList

class FeedbackFragment : BaseFragment(), FeedbackView {

    /**
     * Any request code works as long as onActivityResult compares against the same value.
     */
    private val CHOOSE_FILE_REQUEST_CODE = 127

    private lateinit var feedbackPresenter: FeedbackPresenter

    // Last requested send state, re-applied when the options menu is recreated
    private var lateInitEnabledSend: Boolean? = null

    /**
     * Both fields share one watcher, so any edit sends the current text of both fields and the
     * presenter always sees the whole form.
     */
    private val textChanged = object : TextWatcher {
        override fun afterTextChanged(text: Editable?) {
            feedbackPresenter.textChanged(
                    feedbackSubject.editableText.toString(),
                    feedbackMessage.editableText.toString())
        }

        override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}

        override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Retaining the instance keeps the same presenter across rotation, so freeResources in
        // onDestroy runs only when the fragment is really destroyed.
        retainInstance = true
        setHasOptionsMenu(true)
        feedbackPresenter = FeedbackPresenter()
    }

    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        super.onCreateOptionsMenu(menu, inflater)
        // The items are inflated into the activity's toolbar, not the passed menu. The toolbar is
        // cleared first so that repeated calls do not stack duplicate items, and clicks are routed
        // back to onOptionsItemSelected.
        menu?.clear()
        (activity!!.findViewById<View>(R.id.toolbar) as Toolbar).menu.clear()
        (activity!!.findViewById<View>(R.id.toolbar) as Toolbar).inflateMenu(R.menu.menu_feedback)
        (activity!!.findViewById<View>(R.id.toolbar) as Toolbar).setOnMenuItemClickListener { onOptionsItemSelected(it) }
        // Newly inflated items start in their default state, so the last state set by the
        // presenter is applied again. It stays null until enableSending is first called.
        lateInitEnabledSend?.let { enableSending(it) }
    }

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?)
            : View? {
        return inflater.inflate(R.layout.fragment_feedback, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        attachmentFilesList.setAddAttachmentsFilesMode(true)
        attachmentFilesList.setOnAddFileClickListener(object : AttachmentFilesAdapter.AddFileClickListener {
            override fun addFile() {
                feedbackPresenter.addNewFileClicked()
            }
        })
        attachmentFilesList.setRemoveFileClickListener(object : AttachmentFilesAdapter.RemoveFileClickListener {
            override fun removeFile(fileId: String) {
                feedbackPresenter.removeFileClicked(fileId)
            }
        })
        attachmentFilesList.setCountOnRow(resources.getInteger(R.integer.feedback_attachment_row_count))
        // Attaching here as well as in onResume lets presenter callbacks reach the freshly created
        // views before the fragment resumes.
        feedbackPresenter.setView(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        feedbackPresenter.setView(null)
    }

    override fun onResume() {
        super.onResume()
        activity!!.title = getString(R.string.drawer_feedback)
        feedbackPresenter.setView(this)
        // The watchers are added after setView, so the first text callback already has a view to
        // answer.
        subscribeTextChanged()
    }

    override fun onPause() {
        super.onPause()
        // The watchers are removed before detaching, so edits made while paused, such as restored
        // text, never reach the presenter.
        unsubscribeTextChanged()
        feedbackPresenter.setView(null)
    }

    override fun onDestroy() {
        super.onDestroy()
        feedbackPresenter.freeResources()
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        return when (item?.itemId) {
            R.id.action_send -> {
                feedbackPresenter.sendClicked(
                        feedbackSubject.editableText.toString(),
                        feedbackMessage.editableText.toString())
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    private fun subscribeTextChanged() {
        feedbackSubject.addTextChangedListener(textChanged)
        feedbackMessage.addTextChangedListener(textChanged)
    }

    private fun unsubscribeTextChanged() {
        feedbackSubject.removeTextChangedListener(textChanged)
        feedbackMessage.removeTextChangedListener(textChanged)
    }

    override fun setLoading(loading: Boolean) {
        // The progress helper is created on first use and reused on later calls.
        if (progressDeterminate == null) {
            progressDeterminate = ProgressDeterminate()
        }
        progressDeterminate.startOrUpdate(loading, progressBar)
    }

    override fun enableFields(enable: Boolean) {
        feedbackSubject.isEnabled = enable
        feedbackMessage.isEnabled = enable
        attachmentFilesList.isEnabled = enable
    }

    @Synchronized
    override fun enableSending(enable: Boolean) {
        // The value is cached before the lookup because the menu may not be inflated yet; in that
        // case findItem returns null and only the cache is updated.
        lateInitEnabledSend = enable
        val sendItem = (activity!!.findViewById<View>(R.id.toolbar) as Toolbar).menu.findItem(R.id.action_send)
        sendItem?.isEnabled = enable
        val icon = ContextCompat.getDrawable(context!!, R.drawable.ic_send)
        // An alpha of 128 draws the icon at half opacity to show that it is disabled, and 255
        // draws it fully opaque.
        icon?.alpha = if (enable) 255 else 128
        sendItem?.icon = icon
    }

    override fun exit() {
        (activity as FragmentNavigator).openDefaultFragment()
    }

    override fun openChooseFileDialog() {
        val i = Intent()
                .setType("*/*")
                .setAction(Intent.ACTION_GET_CONTENT)
        startActivityForResult(Intent.createChooser(i, getString(R.string.attachments_choose_file_dialog_title)), CHOOSE_FILE_REQUEST_CODE)
    }

    override fun updateAttachments(filesToShow: List<FileAttachmentForView>) {
        attachmentFilesList.updateAttachments(filesToShow)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == CHOOSE_FILE_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            // The chosen file's Uri is passed on even when it is null.
            feedbackPresenter.addNewFile(data?.data)
        }
        // The call is forwarded to super for every request code, including this one.
        super.onActivityResult(requestCode, resultCode, data)
    }
}
