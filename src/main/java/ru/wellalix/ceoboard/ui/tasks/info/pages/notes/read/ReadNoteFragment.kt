/*
 * Shows one task note read-only. The note passed in the arguments seeds a presenter. The fragment
 * attaches itself to that presenter while resumed and detaches on pause. The presenter reloads the
 * note and calls back either to fill the author, date, text and result views or to close the
 * screen.
 */
package ru.wellalix.ceoboard.ui.tasks.info.pages.notes.read

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.support.v4.content.ContextCompat

import ru.wellalix.ceoboard.R
import ru.wellalix.ceoboard.models.entity.tasks.TaskNote
import ru.wellalix.ceoboard.models.utils.Utils
import ru.wellalix.ceoboard.ui.abstracts.BaseFragment

class ReadNoteFragment : BaseFragment(), ReadNoteView {
    /**
     * Stays null when the arguments carry no note, and then every presenter call below is skipped.
     */
    private var readNotePresenter: ReadNotePresenter? = null

    companion object {
        const val TASK_NOTE_KEY = "task_note"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.apply {
            // Without the TASK_NOTE_KEY argument no presenter is created, so the layout is never
            // filled.
            if (containsKey(TASK_NOTE_KEY)) {
                // The cast throws if the stored value is missing or is not a TaskNote.
                val taskNote = getSerializable(TASK_NOTE_KEY) as TaskNote
                readNotePresenter = ReadNotePresenter(taskNote)
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.fragment_read_task_note, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The toolbar title is fixed; only the note content depends on the presenter.
        view.findViewById<TextView>(R.id.titleToolBar)!!.setText(R.string.read_note_title)
    }

    override fun onResume() {
        super.onResume()
        // Attaching on every resume makes the presenter fetch the note again each time the screen
        // comes back to the foreground.
        readNotePresenter?.setView(this)
    }

    override fun onPause() {
        super.onPause()
        // Passing null detaches the fragment; the presenter only starts a reload when given a
        // non-null view.
        readNotePresenter?.setView(null)
    }

    override fun setupValues(taskNote: TaskNote) {
        // A note with no author gets the fallback name and avatar, and the position view is left
        // unchanged.
        if (taskNote.authorOfNote == null) {
            requireView().findViewById<TextView>(R.id.noteAuthorName)!!.setText(R.string.tasks_note_no_author)
            requireView().findViewById<ImageView>(R.id.noteAuthorAvatar)!!.setImageResource(R.drawable.ic_note_no_author_avatar)
        } else {
            //Установка фото автора заметки
            val photo: String? = taskNote.authorOfNote.photo
            // The photo is loaded with caching, and a placeholder built from the author's initials
            // in the primary colour is used as the fallback image.
            Utils.loadImageWithCaching(
                    photo,
                    requireView().findViewById<ImageView>(R.id.noteAuthorAvatar),
                    Utils.getPlaceholderDrawableByInitialLetters(taskNote.authorOfNote, -1, ContextCompat.getColor(requireContext(), R.color.colorPrimary)),
                    null
            )
            requireView().findViewById<TextView>(R.id.noteAuthorName)!!.setText(taskNote.authorOfNote.firstLastName)
            requireView().findViewById<TextView>(R.id.noteAuthorPosition)!!.setText(taskNote.authorOfNote.position)
        }

        //Установка даты создания заметки
        requireView().findViewById<TextView>(R.id.noteDate)!!.setText(Utils.formatDateForList(taskNote.date * 1000L))

        //Установка текста заметки
        requireView().findViewById<TextView>(R.id.noteText)!!.setText(taskNote.text)

        //Установка результата работы с заметкой
        requireView().findViewById<TextView>(R.id.noteResult)!!.setText(taskNote.result)
    }

    override fun close() {
        // Closing goes through the activity's back handling and does nothing if the fragment is no
        // longer attached.
        activity?.onBackPressed()
    }
}
