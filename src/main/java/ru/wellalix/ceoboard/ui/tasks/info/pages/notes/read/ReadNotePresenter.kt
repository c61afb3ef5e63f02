/*
 * Holds the note being read. Each time a non-null view is attached, it requests a fresh copy keyed
 * by the note's task id and date. On success it stores the copy and passes it to the view; on
 * error it closes the view and logs the exception.
 */
package ru.wellalix.ceoboard.ui.tasks.info.pages.notes.read

import ru.wellalix.ceoboard.MyApp
import ru.wellalix.ceoboard.models.entity.tasks.TaskNote
import ru.wellalix.ceoboard.models.utils.Utils
import ru.wellalix.ceoboard.ui.abstracts.BasePresenter

class ReadNotePresenter(var taskNote: TaskNote) : BasePresenter<ReadNoteView>() {
    public override fun setView(view: ReadNoteView?) {
        super.setView(view)
        if (mView != null) {
            updateNote()
        }
    }

    private fun updateNote() {
        val dataManager = MyApp.getApp().dataManager!!
        subscription =
                dataManager.getTaskNote(taskNote.taskId, taskNote.date).subscribe(
                        {
                            taskNote = it
                            mView?.setupValues(it)
                        }, {
                                mView?.close()
                                Utils.logException(this, it)
                        })
    }
}
