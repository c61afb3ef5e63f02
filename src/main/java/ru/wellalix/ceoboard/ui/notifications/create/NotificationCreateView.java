/*
 * Operations the presenter calls on the notification-creation screen: showing form values and
 * attachments, opening pickers and selection dialogs, and closing. Each dialog method takes a
 * communication token that the dialog's result event must carry back, so the presenter knows which
 * selection it answers.
 */
package ru.wellalix.ceoboard.ui.notifications.create;

import java.util.ArrayList;
import java.util.List;

import ru.wellalix.ceoboard.models.entity.Division;
import ru.wellalix.ceoboard.models.entity.Group;
import ru.wellalix.ceoboard.models.entity.People;
import ru.wellalix.ceoboard.models.entity.enums.Importance;
import ru.wellalix.ceoboard.models.entity.tasks.FileAttachmentForView;
import ru.wellalix.ceoboard.models.events.entity_selected.SelectedEntityInfo;
import ru.wellalix.ceoboard.ui.abstracts.BasePresenter;
import ru.wellalix.ceoboard.ui.tasks.utils.DateHolder;

public interface NotificationCreateView extends BasePresenter.BaseView {
    void paintItPriorityColor(Importance importance);

    String getDescription();

    void displayGroup(SelectedEntityInfo group);

    void setDate(DateHolder dateHolder);

    void setTime(int hour, int minute);

    void disableGroupSelection();

    void showDatePicker(DateHolder dateHolder);

    void setTheme(String theme);

    void showTimePicker(DateHolder dateHolder);

    void displaySelectedAssignees(List<People> peopleList);

    void displaySelectedDivisions(List<Division> divisions);

    void displaySelectedGroups(List<Group> groups);

    /**
     * The token is a fresh UUID for each opening, and the list holds the people currently
     * selected.
     */
    void showPeopleSelectDialog(String selectAssigneesCommunicationToken, List<People> people);

    void showDivisionDialog(ArrayList<String> list, String communicationToken);

    void showGroupsDialog(ArrayList<String> list, String communicationToken);

    void showNotificationGroupSelectDialog(ArrayList<String> list, String communicationToken);

    void closeFragment();

    void openChooseFileDialog();

    void updateAttachments(List<FileAttachmentForView> filesToShow);

    /**
     * Called after a failed post, following showError.
     */
    void showDialogSave();
}
