/*
 * View contract the order-creation presenter drives. display/set methods mirror presenter state,
 * and show methods open pickers and dialogs with the token the presenter issued. Results come back
 * to the presenter as bus events, or through datePicked and timePicked, carrying the same token.
 */
package ru.wellalix.ceoboard.ui.orders.creation;

import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import ru.wellalix.ceoboard.models.entity.NotificationChanel;
import ru.wellalix.ceoboard.models.entity.People;
import ru.wellalix.ceoboard.models.entity.enums.CheckpointsType;
import ru.wellalix.ceoboard.models.entity.enums.DayOfWeek;
import ru.wellalix.ceoboard.models.entity.enums.Importance;
import ru.wellalix.ceoboard.models.entity.orders.people.CustomCheckpoint;
import ru.wellalix.ceoboard.models.entity.tasks.FileAttachmentForView;
import ru.wellalix.ceoboard.ui.abstracts.BasePresenter;
import ru.wellalix.ceoboard.ui.tasks.utils.DateHolder;

public interface OrderCreationView extends BasePresenter.BaseView {

    void setTime(int hour, int minute);

    void setDate(DateHolder date);

    /**
     * Receives the start holder and reads the time from it, unlike setTime.
     */
    void setTimeFrom(DateHolder date);

    void setDateFrom(DateHolder date);

    void setTheme(String theme);

    void displayPriority(Importance importance);

    void paintItPriorityColor(Importance importance);

    /**
     * Used for both the deadline and the start date; the token tells the presenter which holder to
     * update.
     */
    void showDatePicker(Importance importance, DateHolder dateHolder, String communicationToken);

    void showTimePicker(Importance importance, DateHolder dateHolder, String communicationToken);

    void displayAllowEditing(boolean isAllow);

    void displayCheckpointsType(CheckpointsType checkpointsType);
    void setSelectedDays(List<DayOfWeek> daysOfWeek);

    void displaySelectPeriodTypeDialog(Importance importance, CheckpointsType selectedType,
                                       String communicationToken);

    void showDaysOfWeekDialog(Importance importance, List<DayOfWeek> selectedDays,
                              List<DayOfWeek> possibleValues, String communicationToken);

    /**
     * selectedIds holds the currently selected People, not their ids.
     */
    void showPeopleSelectDialog(String communicationToken, List<People> selectedIds, String title);

    /**
     * selectedIds may be null before the first selection.
     */
    void showNotificationsDialog(Importance importance, List<NotificationChanel> channels, List<NotificationChanel> selectedIds,
                                 String communicationToken);

    void setInformTypeText(String res);

    void showPrioritySelectDialog(Importance importance, String communicationToken);

    void displayControlDetails(boolean isNeedShow);

    void displaySelectedAssignees(@Nullable List<People> selectedPeople);

    void displaySelectedAuditors(List<People> selectedPeople);

    /**
     * Receives the presenter's own list; changes are reported back through checkpoint events.
     */
    void showCheckPointsSelectDialog(ArrayList<CustomCheckpoint> checkpointList);

    void displayControlPoints(boolean isShow);

    void displayDaysSelector(boolean isShow);

    void showDatetimeFrom(boolean isShow);

    void openChooseFileDialog();

    /**
     * Gets the full attachment list on every emission, including files not yet uploaded.
     */
    void updateAttachments(List<FileAttachmentForView> attachmentData);

    /**
     * Shown after createOrder fails.
     */
    void showCreateUnsyncronizedDialog();

    void dismissDialogs();

    void setLoading(boolean isLoading);

    void close();
    /**
     * Called after each checkpoint is added or removed, and in each full redraw.
     */
    void setCheckpointCount(int count);

    boolean getIsControlOn();
}
