/*
 * Gives a task card three pages, each built by its fragment's newInstance from the same task id.
 * Page titles come from throwaway page instances and are cached per position, so each title is
 * built only once.
 */
package ru.wellalix.ceoboard.ui.tasks.info;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import ru.wellalix.ceoboard.ui.orders.info.pages.PageFragment;
import ru.wellalix.ceoboard.ui.tasks.info.pages.description.TaskDescriptionFragment;
import ru.wellalix.ceoboard.ui.tasks.info.pages.history.TaskHistoryFragment;
import ru.wellalix.ceoboard.ui.tasks.info.pages.notes.TaskNotesFragment;

/**
 * Tabs of the task card: description, history and notes of one task.
 */
public class TaskInfoPagerAdapter extends FragmentStatePagerAdapter {

    private static final int PAGE_DESCRIPTION = 0;
    private static final int PAGE_HISTORY = 1;
    private static final int PAGE_NOTES = 2;
    /**
     * Must match the number of cases in createPage; it also sizes the title cache.
     */
    private static final int PAGE_COUNT = 3;

    private final String taskId;
    /**
     * Filled lazily by getPageTitle; a null entry means that title has not been built yet.
     */
    private final String[] titles = new String[PAGE_COUNT];

    public TaskInfoPagerAdapter(FragmentManager fm, String taskId) {
        super(fm);
        this.taskId = taskId;
    }

    @Override
    public Fragment getItem(int position) {
        // Returns a new fragment on every call.
        return createPage(position);
    }

    private PageFragment createPage(int position) {
        switch (position) {
            case PAGE_DESCRIPTION:
                return TaskDescriptionFragment.newInstance(taskId);
            case PAGE_HISTORY:
                return TaskHistoryFragment.newInstance(taskId);
            case PAGE_NOTES:
                return TaskNotesFragment.newInstance(taskId);
            default:
                // A position outside 0 to 2 is a programming error and throws.
                throw new IllegalArgumentException("No task page at position " + position);
        }
    }

    @Override
    public int getCount() {
        return PAGE_COUNT;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The titles come from the application's strings, so an unattached page can give it.
        if (titles[position] == null) titles[position] = createPage(position).getPageTitle();
        // A position outside 0 to 2 fails earlier, at the array access, before createPage runs.
        return titles[position];
    }
}
