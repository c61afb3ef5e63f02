/*
 * Contract for the deadline-change screen; it adds nothing to TaskActionView.
 */
package ru.wellalix.ceoboard.ui.tasks.actions.static_actions.deadline_change;

import ru.wellalix.ceoboard.ui.tasks.actions.TaskActionView;

public interface TaskDeadlineChangeView extends TaskActionView {
}
