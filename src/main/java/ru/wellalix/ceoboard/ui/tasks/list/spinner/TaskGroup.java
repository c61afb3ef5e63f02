/*
 * Groups task view models under a name, a colour resource and a business-process flag. Each
 * subclass decides through isItemBelongsToMe which tasks belong. Lists are filled by setViewModels
 * or addViewModel, and both raise isNew once any task they see is unread.
 */
package ru.wellalix.ceoboard.ui.tasks.list.spinner;

import android.support.annotation.ColorRes;

import java.util.ArrayList;
import java.util.List;

import ru.wellalix.ceoboard.R;
import ru.wellalix.ceoboard.models.entity.tasks.Task;
import ru.wellalix.ceoboard.ui.tasks.list.TaskViewModel;

public abstract class TaskGroup {
    /**
     * Starts empty so addViewModel can append before any setViewModels call.
     */
    private List<TaskViewModel> viewModels = new ArrayList<>();

    private String name;
    private @ColorRes int colorRes;
    /**
     * Only ever set to true in this class, so once a group has seen an unread task it stays new.
     */
    private boolean isNew;
    private boolean mBusinessProcess;

    public TaskGroup(boolean buisnessProcess, String name, @ColorRes int color) {
        mBusinessProcess = buisnessProcess;
        this.name = name;
        this.colorRes = color;
    }

    public abstract boolean isItemBelongsToMe(Task task);

    public List<TaskViewModel> getViewModels() {
        return viewModels;
    }

    public String getName() {
        return name;
    }

    public @ColorRes int getColorRes() {
        return colorRes;
    }

    public void setViewModels(List<TaskViewModel> viewModels) {
        // The given list itself is kept, not copied, so later addViewModel calls append to the
        // caller's list.
        this.viewModels = viewModels;
        for (TaskViewModel tvm : viewModels){
            if(!tvm.getTask().isRead()) {
                isNew = true;
            }
        }
    }

    public void addViewModel(TaskViewModel model) {
        this.viewModels.add(model);
        if (!model.getTask().isRead()) {
            this.isNew = true;
        }
    }

    public boolean isNew() {
        return isNew;
    }

    public boolean isBuisnessProcess() {
        return mBusinessProcess;
    }

    /**
     * Puts a task in the group when the task is synchronized, and uses the red chart colour
     * whatever is passed.
     */
    public static class FakeTaskGroup extends TaskGroup {

        public FakeTaskGroup(boolean buisnessProcess, String name) {
            super(buisnessProcess, name, R.color.chart_red);
        }

        @Override
        public boolean isItemBelongsToMe(Task task) {
            return task.isSyncronized();
        }
    }
}
