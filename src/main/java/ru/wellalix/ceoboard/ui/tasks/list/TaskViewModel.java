/*
 * Wraps one task with the title and color of the group it was placed in, for one row of the list.
 */
package ru.wellalix.ceoboard.ui.tasks.list;

import ru.wellalix.ceoboard.models.entity.tasks.Task;

public class TaskViewModel {
    private Task task;
    /** Является ли эта модель хедером. */
    private boolean isHeader;
    private String mGroupTitle;
    private int mGroupColor;

    public TaskViewModel(Task task, boolean isHeader) {
        this.task = task;
        this.isHeader = isHeader;
    }

    public boolean isHeader() {
        return isHeader;
    }

    public void setIsHeader(boolean isHeader) {
        this.isHeader = isHeader;
    }

    public Task getTask() {
        return task;
    }

    public String getGroupTitle() {
        return mGroupTitle;
    }

    public void setGroupTitle(String groupTitle) {

        // The group title "Важные" is stored as "Важная"; any other title is kept as given.
        mGroupTitle = groupTitle.equals("Важные") ? "Важная" : groupTitle;

    }

    public int getGroupColor() {
        return mGroupColor;
    }

    public void setGroupColor(int groupColor) {
        this.mGroupColor = groupColor;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        TaskViewModel that = (TaskViewModel) o;

        // Equality and hash use only the task, so models of the same task from different groups
        // are equal whatever their title, color or header flag.
        return task != null ? task.equals(that.task) : that.task == null;
    }

    @Override
    public int hashCode() {
        return task != null ? task.hashCode() : 0;
    }
}
