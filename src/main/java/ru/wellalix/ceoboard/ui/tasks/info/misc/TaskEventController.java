/*
 * Inflates one task event row into a given parent, shows the event's title and forwards taps on
 * the row to the supplied listener; all the work happens in the constructor.
 */
package ru.wellalix.ceoboard.ui.tasks.info.misc;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ru.wellalix.ceoboard.R;
import ru.wellalix.ceoboard.models.entity.tasks.events.TaskEvent;

public class TaskEventController {
    public interface OnTaskEventClickListener {
        void onClick(TaskEvent taskEvent);
    }

    public TaskEventController(OnTaskEventClickListener onTaskEventClickListener, LayoutInflater layoutInflater, ViewGroup toCreate, TaskEvent taskEvent) {
        // With attachToRoot true, inflate returns toCreate itself, so the lookups below search the
        // whole parent.
        View view = layoutInflater.inflate(R.layout.item_task_event, toCreate, true);
        ViewGroup layoutRoot = view.findViewById(R.id.container);
        TextView title = layoutRoot.findViewById(R.id.title);

        title.setText(taskEvent.getTitle());
        layoutRoot.setOnClickListener((v) -> onTaskEventClickListener.onClick(taskEvent));
    }
}
