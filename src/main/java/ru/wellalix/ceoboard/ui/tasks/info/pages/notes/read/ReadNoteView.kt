/*
 * Callbacks the note presenter uses to fill the screen from a note or close it.
 */
package ru.wellalix.ceoboard.ui.tasks.info.pages.notes.read

import ru.wellalix.ceoboard.models.entity.tasks.TaskNote
import ru.wellalix.ceoboard.ui.abstracts.BasePresenter

interface ReadNoteView : BasePresenter.BaseView {
    fun setupValues(taskNote: TaskNote)

    fun close()
}
