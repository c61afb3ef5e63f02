/*
 * Contract through which the notes presenter drives its screen: showing notes, opening the add,
 * edit and read screens, and removing one note.
 */
package ru.wellalix.ceoboard.ui.tasks.info.pages.notes;

import java.util.List;

import ru.wellalix.ceoboard.models.entity.tasks.TaskNote;
import ru.wellalix.ceoboard.ui.abstracts.BasePresenter;

public interface TaskNotesView extends BasePresenter.BaseView {

    public void showTaskNotes(List<TaskNote> taskNotes);

    public void showTaskNotecreation(String id);

    /**
     * The note to edit is identified by its task id and its date.
     */
    public void showEditTaskNote(String taskId, long date);

    public void openNote(TaskNote taskNote);

    public void notifyItemRemoved(TaskNote taskNote);
}
