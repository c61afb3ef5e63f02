/*
 * Holds the state of an order being composed on a creation screen and pushes it to an attached
 * OrderCreationView. Each picker dialog is opened with a fresh random UUID token. Its result comes
 * back either as an Otto event (people, checkpoints), as an event on the data manager's Rx stream
 * routed through handleBusEvents (multi- and single-select), or as a direct call to
 * datePicked/timePicked, and is applied only when the token matches. Most state changes end in
 * updateViewState, which redraws the whole form. On submit, getParamsHolder turns the fields into
 * a CreateOrderParamsHolder for createOrder, or for createOrderAsync if the first attempt fails
 * and the user chooses it.
 */
package ru.wellalix.ceoboard.ui.orders.creation;

import android.net.Uri;
import android.text.TextUtils;

import com.squareup.otto.Subscribe;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import ru.wellalix.ceoboard.MyApp;
import ru.wellalix.ceoboard.R;
import ru.wellalix.ceoboard.interactors.FileAttachmentInteractor;
import ru.wellalix.ceoboard.models.entity.DocumentBase;
import ru.wellalix.ceoboard.models.entity.NotificationChanel;
import ru.wellalix.ceoboard.models.entity.People;
import ru.wellalix.ceoboard.models.entity.enums.CheckpointsType;
import ru.wellalix.ceoboard.models.entity.enums.DayOfWeek;
import ru.wellalix.ceoboard.models.entity.enums.Importance;
import ru.wellalix.ceoboard.models.entity.orders.people.CustomCheckpoint;
import ru.wellalix.ceoboard.models.entity.tasks.FileAttachmentForView;
import ru.wellalix.ceoboard.models.events.EventCheckPointCreated;
import ru.wellalix.ceoboard.models.events.EventCheckPointDeleted;
import ru.wellalix.ceoboard.models.events.EventCheckPointModificated;
import ru.wellalix.ceoboard.models.events.EventMultiSelectDone;
import ru.wellalix.ceoboard.models.events.EventOrderListUpdate;
import ru.wellalix.ceoboard.models.events.EventOrderPeoplesSelected;
import ru.wellalix.ceoboard.models.events.SingleSelectResultEvent;
import ru.wellalix.ceoboard.models.retrofit_service.body.CreateOrderParamsHolder;
import ru.wellalix.ceoboard.models.utils.Utils;
import ru.wellalix.ceoboard.ui.abstracts.BasePresenter;
import ru.wellalix.ceoboard.ui.tasks.utils.DateHolder;

public class OrderCreatePresenter extends BasePresenter<OrderCreationView> {

    /**
     * Guards createOrderClicked against double submission: set true before the request and reset
     * only on failure, since success closes the screen.
     */
    private boolean isLoading;

    /**
     * When false, the control widgets stay hidden and getParamsHolder empties the auditors before
     * sending.
     */
    private boolean isControl = false;
    private boolean isAllowEditing = false;
    private String theme = "";
    /**
     * Null until setDescription is called, and sent as is.
     */
    private String description;
    /**
     * Deadline; its date and time pickers share this holder but use separate tokens.
     */
    private DateHolder dateHolder = new DateHolder();
    /**
     * Start of the checks, shown only for some checkpoint types (see configureControlTypeWidgets).
     */
    private DateHolder dateHolderFrom = new DateHolder();
    private Importance importance = Importance.NORMAL;
    private CheckpointsType checkpointsType = CheckpointsType.DAILY;
    /**
     * Replaced, never merged, by each weekly-days selection.
     */
    private List<DayOfWeek> daysOfWeek = new ArrayList<>();
    private List<People> selectedAssignees = new ArrayList<>();
    private List<People> selectedAuditors = new ArrayList<>();
    /**
     * Kept as ArrayList because showCheckPointsSelectDialog takes one; changed only by the
     * checkpoint bus events below.
     */
    private ArrayList<CustomCheckpoint> checkpointList = new ArrayList<>();
    /**
     * Null until the user first picks channels; updateInformTypeInView treats null like empty.
     */
    private List<NotificationChanel> selectedInformTypes;
    /**
     * Loaded in selectInformTypeClicked; notificationChannelsSelected maps selected ids against
     * this list.
     */
    private List<NotificationChanel> possibleNotificationChannels;
    /**
     * Holds the Rx bus subscription and the data loads; disposed in freeResources.
     */
    private CompositeDisposable compositeDisposable = new CompositeDisposable();
    /**
     * Each token below is replaced with a new UUID whenever its dialog opens, and a result is
     * applied only if its token equals the current one.
     */
    private String selectDateCommunicationToken;
    private String selectTimeCommunicationToken;
    private String selectDateFromCommunicationToken;
    private String selectTimeFromCommunicationToken;
    private String selectAssigneesCommunicationToken;
    private String selectAuditorsCommunicationToken;
    private String selectCheckpointsTypeCommunicationToken;
    private String selectImportanceCommunicationToken;
    private String selectNotificationChanelsCommunicationToken;
    private String selectDaysOfWeekCommunicationToken;

    /**
     * Ids of attachments in the content state, rebuilt on each emission of the attachment stream
     * and sent with the order.
     */
    private List<String> attachmentIds = new ArrayList<>();
    private FileAttachmentInteractor fileAttachmentInteractor = new FileAttachmentInteractor();
    /**
     * Attachment stream subscription, which lives only while a view is attached.
     */
    private CompositeDisposable attachmentDisposable = new CompositeDisposable();

    /**
     * Null unless setDocumentBaseFromValues received both values.
     */
    private DocumentBase documentBase;

    /**
     * Both holders start at the current date. The presenter registers on both the Otto bus and the
     * Rx stream, so freeResources must be called to unregister it.
     */
    public OrderCreatePresenter() {
        dateHolder.initWithCurrentDate();
        dateHolderFrom.initWithCurrentDate();
        MyApp.getApp().getDataManager().getBus().register(this);
        MyApp.getApp().getDataManager().registerSubscription(compositeDisposable,
                this::handleBusEvents);
    }

    public void setDocumentBaseFromValues(String documentUid, String documentType) {
        // Opened without a base document (e.g. from a person's card): the order has none.
        if (documentUid == null || documentType == null) return;
        this.documentBase = new DocumentBase(documentUid, documentType);
    }

    /**
     * Assignee and auditor pickers post the same event type, so the token decides which list is
     * replaced.
     */
    @Subscribe
    public void handleSelectedPeople(EventOrderPeoplesSelected event) {
        if (TextUtils.equals(selectAssigneesCommunicationToken, event.getCommunicationToken())) {
            // Cleared before the async load, so a repeated event with the same token is ignored.
            selectAssigneesCommunicationToken = null;

            compositeDisposable.add(MyApp.getApp().getDataManager()
                    .getPeopleByIds(new ArrayList<>(event.getPeoples()))
                    .subscribe(peoples -> {
                        // The loaded people replace the whole list rather than being added to it.
                        selectedAssignees = peoples;
                        updateViewState();
                    }));
        }


        if (TextUtils.equals(selectAuditorsCommunicationToken, event.getCommunicationToken())) {
            selectAuditorsCommunicationToken = null;

            compositeDisposable.add(MyApp.getApp().getDataManager()
                    .getPeopleByIds(new ArrayList<>(event.getPeoples()))
                    .subscribe(peoples -> {
                        selectedAuditors = peoples;
                        updateViewState();
                    }));
        }
    }

    /**
     * Control points made, changed or deleted on the checkpoint screens come back here, so that
     * the order is sent with them.
     */
    @Subscribe
    public void handleNewCheckpoint(EventCheckPointCreated event) {
        // Appended without a duplicate check; the count shown in the view follows the list size.
        checkpointList.add(event.getCheckpoint());
        if (mView != null) mView.setCheckpointCount(checkpointList.size());
    }

    @Subscribe
    public void handleModificatedCheckpoint(EventCheckPointModificated event) {
        // indexOf relies on CustomCheckpoint.equals to find the stored entry; an unknown
        // checkpoint (-1) is ignored.
        int oldPointIndex = checkpointList.indexOf(event.getCheckpoint());
        if (oldPointIndex > -1) {
            // The stored object is updated in place so the list keeps its own instance; the count
            // does not change.
            CustomCheckpoint customCheckpoint = checkpointList.get(oldPointIndex);
            customCheckpoint.setDeadline(event.getCheckpoint().getDeadline());
            customCheckpoint.setDescription(event.getCheckpoint().getDescription());
            customCheckpoint.setHeader(event.getCheckpoint().getHeader());
        }
    }

    @Subscribe
    public void handleDeletedCheckpoint(EventCheckPointDeleted event) {
        // remove also uses equals; if nothing matches, the list and the count stay the same.
        checkpointList.remove(event.getCheckpoint());
        if (mView != null) mView.setCheckpointCount(checkpointList.size());
    }

    /**
     * Returns the live list, not a copy.
     */
    public List<People> getSelectedAssignees() {
        return selectedAssignees;
    }

    public void addNewFileClicked() {
        if(mView != null) {
            mView.openChooseFileDialog();
        }
    }

    /**
     * The removal reaches the view and attachmentIds through the attachment stream, not through
     * this call.
     */
    public void removeFileClicked(String fileUid) {
        fileAttachmentInteractor.removeUploadedFile(fileUid);
    }

    /**
     * A null Uri is ignored.
     */
    public void addNewFile(Uri fileUri) {
        if(fileUri != null) {

            fileAttachmentInteractor.uploadFile(fileUri)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(attachmentData -> {

                    }, throwable -> Utils.logException(this, throwable));
        }
    }


    /**
     * Dispatches Rx stream events by type; any other event type is ignored.
     */
    private void handleBusEvents(Object event) {
        if (event instanceof EventMultiSelectDone) {
            EventMultiSelectDone notificationSelectEvent = (EventMultiSelectDone) event;

            handleMultiSelectEvent(notificationSelectEvent);
        }

        if (event instanceof SingleSelectResultEvent) {
            SingleSelectResultEvent singleSelectResultEvent = (SingleSelectResultEvent) event;

            handleSingleSelectEvent(singleSelectResultEvent);
        }
    }

    /**
     * Both checks run independently, each against the token of the dialog opened last.
     */
    private void handleMultiSelectEvent(EventMultiSelectDone notificationSelectEvent) {
        if (TextUtils.equals(notificationSelectEvent.getCommunicationToken(),
                selectNotificationChanelsCommunicationToken)) {
            handleNotificationSelectedBusEvent(notificationSelectEvent);
        }

        if (TextUtils.equals(notificationSelectEvent.getCommunicationToken(),
                selectDaysOfWeekCommunicationToken)) {
            handleDaysOfWeekSelectedBusEvent(notificationSelectEvent);
        }
    }

    /**
     * Ids map to DayOfWeek values. Sorting uses enum declaration order, so picks made as Friday
     * then Monday are stored Monday, Friday if Monday is declared first.
     */
    private void handleDaysOfWeekSelectedBusEvent(EventMultiSelectDone notificationSelectEvent) {
        List<DayOfWeek> selectedDays = new ArrayList<>();
        for (String selectedId : notificationSelectEvent.getSelectedIds()) {
            selectedDays.add(DayOfWeek.getById(selectedId));
        }

        Collections.sort(selectedDays);

        daysOfWeek = selectedDays;

        // The view is not null-checked here.
        mView.setSelectedDays(daysOfWeek);
    }

    private void handleSingleSelectEvent(SingleSelectResultEvent event) {
        if (TextUtils.equals(event.getCommunicationToken(),
                selectImportanceCommunicationToken)) {
            handleImportanceSelectedBusEvent(event);
        }
        if (TextUtils.equals(event.getCommunicationToken(),
                selectCheckpointsTypeCommunicationToken)) {
            handleCheckpointTypeSelectedBusEvent(event);
        }
    }

    private void handleImportanceSelectedBusEvent(SingleSelectResultEvent singleSelectResultEvent) {
        if (TextUtils.equals(singleSelectResultEvent.getCommunicationToken(),
                selectImportanceCommunicationToken)) {
            // The selected item id is turned back into an Importance.
            importanceSelected(Importance.fromString(singleSelectResultEvent.getSelectedItemId()));
        }
    }

    private void handleCheckpointTypeSelectedBusEvent(SingleSelectResultEvent singleSelectResultEvent) {
        if (TextUtils.equals(singleSelectResultEvent.getCommunicationToken(),
                selectCheckpointsTypeCommunicationToken)) {
            // Changing the type triggers a full redraw through checkpointsTypeSelected.
            checkpointsTypeSelected(CheckpointsType.getById(singleSelectResultEvent.getSelectedItemId()));
        }
    }

    private void handleNotificationSelectedBusEvent(EventMultiSelectDone notificationSelectEvent) {
        if (TextUtils.equals(notificationSelectEvent.getCommunicationToken(),
                selectNotificationChanelsCommunicationToken)) {
            notificationChannelsSelected(notificationSelectEvent.getSelectedIds());
        }
    }

    /**
     * Rebuilds the selection in the order of selectedIds. Ids missing from the loaded channels are
     * dropped, and possibleNotificationChannels must already be loaded.
     */
    private void notificationChannelsSelected(String[] selectedIds) {
        selectedInformTypes = new ArrayList<>();
        for (String id : selectedIds) {
            for (NotificationChanel chanel : possibleNotificationChannels) {
                if (TextUtils.equals(id, chanel.getId())) {
                    selectedInformTypes.add(chanel);
                }
            }
        }

        updateInformTypeInView();
    }

    /**
     * Called with null on detach; updateViewState then returns at once and the attachment
     * subscription is dropped.
     */
    @Override
    public void setView(OrderCreationView view) {
        super.setView(view);

        updateViewState();

        if (view != null) {
            subscribeAttachmentsForView();
        } else {
            // clear rather than dispose, so a later setView can subscribe again.
            attachmentDisposable.clear();
        }
    }

    private void subscribeAttachmentsForView() {
        // Clearing first keeps a single subscription if setView is called twice with a view.
        attachmentDisposable.clear();
        attachmentDisposable.add(fileAttachmentInteractor.subscribeAttachmentsForView()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(attachmentData -> {
                    updateAttachmentsIds(attachmentData);
                    if(mView != null) {
                        mView.updateAttachments(attachmentData);
                    }
                }, throwable -> Utils.logException(this, throwable)));
    }

    private void updateAttachmentsIds(List<FileAttachmentForView> attachmentData) {
        // Rebuilt from scratch, so removed files drop out of the order.
        attachmentIds.clear();
        for (FileAttachmentForView data : attachmentData) {
            // only successfully uploaded files are attached to the order
            if(data.getState() == FileAttachmentForView.ATTACHMENT_FILE_STATE_CONTENT) {
                attachmentIds.add(data.getId());
            }
        }
    }

    /**
     * Redraws every field from presenter state; it does nothing while no view is attached.
     */
    private void updateViewState() {
        if (mView == null) return;
        mView.displayPriority(importance);
        mView.setDate(dateHolder);
        mView.setTime(dateHolder.getHour(), dateHolder.getMinute());
        mView.setDateFrom(dateHolderFrom);
        mView.setTimeFrom(dateHolderFrom);
        mView.setTheme(theme);
        mView.paintItPriorityColor(importance);
        mView.displayAllowEditing(isAllowEditing);
        mView.displayCheckpointsType(checkpointsType);
        mView.setSelectedDays(daysOfWeek);
        mView.displayControlDetails(isControl);
        mView.displaySelectedAssignees(selectedAssignees);
        mView.displaySelectedAuditors(selectedAuditors);
        mView.setCheckpointCount(checkpointList.size());
        mView.setLoading(isLoading);

        // These two calls use mView without a null check, so they must stay after the early
        // return.
        updateInformTypeInView();
        configureControlTypeWidgets();
    }

    /**
     * Hides all three groups first and shows one only when control is on. WEEKLY shows the days
     * selector, CUSTOM the control points, and DAILY, MO_WE_FR, TU_TH, MONTHLY and
     * ON_BUISNESS_DAYS the start date and time. With control off, all three stay hidden.
     */
    private void configureControlTypeWidgets() {
        mView.displayControlPoints(false);
        mView.displayDaysSelector(false);
        mView.showDatetimeFrom(false);

        if (isControl) {
            if (checkpointsType.equals(CheckpointsType.CUSTOM)) {
                mView.displayControlPoints(true);
            } else {
                mView.displayControlPoints(false);
            }

            if (checkpointsType.equals(CheckpointsType.WEEKLY)) {
                mView.displayDaysSelector(true);
            } else {
                mView.displayDaysSelector(false);
            }

            if (checkpointsType.equals(CheckpointsType.DAILY) ||
                    checkpointsType.equals(CheckpointsType.MO_WE_FR) ||
                    checkpointsType.equals(CheckpointsType.TU_TH) ||
                    checkpointsType.equals(CheckpointsType.MONTHLY) ||
                    checkpointsType.equals(CheckpointsType.ON_BUISNESS_DAYS)

                    ) {
                mView.showDatetimeFrom(true);
            } else {
                mView.showDatetimeFrom(false);
            }
        }
    }

    /**
     * Only repaints the priority colour; displayPriority runs only in a full redraw.
     */
    public void importanceSelected(Importance importance) {
        this.importance = importance;
        if (mView != null) {
            mView.paintItPriorityColor(importance);
        }
    }

    /**
     * The date picker reports back through datePicked with this token; the view must be attached.
     */
    public void datePickClicked() {
        selectDateCommunicationToken = UUID.randomUUID().toString();
        mView.showDatePicker(importance, dateHolder, selectDateCommunicationToken);
    }

    public void timePickClicked() {
        selectTimeCommunicationToken = UUID.randomUUID().toString();
        mView.showTimePicker(importance, dateHolder, selectTimeCommunicationToken);
    }

    public void dateFromClicked() {
        selectDateFromCommunicationToken = UUID.randomUUID().toString();
        mView.showDatePicker(importance, dateHolderFrom, selectDateFromCommunicationToken);
    }

    public void timeFromClicked() {
        selectTimeFromCommunicationToken = UUID.randomUUID().toString();
        mView.showTimePicker(importance, dateHolderFrom, selectTimeFromCommunicationToken);
    }

    /**
     * A token that matches no picker is ignored.
     */
    public void timePicked(int hour, int minute, String communicationToken) {
        DateHolder holder = getHolderByToken(communicationToken);

        if (holder != null) {
            holder.setHour(hour);
            holder.setMinute(minute);
            updateViewState();
        }
    }

    /**
     * Values are stored as given; DateHolder decides how the month is counted.
     */
    public void datePicked(int year, int month, int day, String communicationToken) {
        DateHolder holder = getHolderByToken(communicationToken);

        if (holder != null) {
            holder.setYear(year);
            holder.setMonth(month);
            holder.setDay(day);
            updateViewState();
        }
    }

    /**
     * Tokens of the deadline pickers select dateHolder, and tokens of the start pickers select
     * dateHolderFrom. Tokens are kept after use, so a later result from the same dialog still
     * applies.
     */
    private DateHolder getHolderByToken(String token) {
        if (TextUtils.equals(token, selectTimeCommunicationToken) ||
                TextUtils.equals(token, selectDateCommunicationToken)) {
            return dateHolder;
        } else if (TextUtils.equals(token, selectTimeFromCommunicationToken) ||
                TextUtils.equals(token, selectDateFromCommunicationToken)) {
            return dateHolderFrom;
        }

        return null;
    }

    /**
     * Stored without redraw, since the text comes from the view itself.
     */
    public void themeChanged(CharSequence theme) {
        this.theme = theme.toString();
    }

    /**
     * Redraws so the control details and type widgets appear or disappear.
     */
    public void controlStatusChanged(boolean isControl) {
        this.isControl = isControl;
        updateViewState();
    }

    /**
     * Stored only; the view already shows the switch state.
     */
    public void allowEditingStatusChanged(boolean isAllowEditing) {
        this.isAllowEditing = isAllowEditing;
    }


    public void selectCheckpointsTypeClicked() {
        this.selectCheckpointsTypeCommunicationToken = UUID.randomUUID().toString();
        // The dialog gets the current type so it can show it as selected.
        mView.displaySelectPeriodTypeDialog(importance, checkpointsType,
                selectCheckpointsTypeCommunicationToken);
    }

    /**
     * Full redraw, because the type decides which control widgets are visible.
     */
    public void checkpointsTypeSelected(CheckpointsType type) {
        this.checkpointsType = type;
        updateViewState();
    }

    /**
     * Offers every DayOfWeek value, with the current selection preselected.
     */
    public void selectDaysOfWeekClicked() {
        ArrayList<DayOfWeek> possibleValues = new ArrayList<>();
        Collections.addAll(possibleValues, DayOfWeek.values());

        selectDaysOfWeekCommunicationToken = UUID.randomUUID().toString();
        mView.showDaysOfWeekDialog(importance, daysOfWeek, possibleValues,
                selectDaysOfWeekCommunicationToken);
    }

    /**
     * Channels are reloaded on each click, and the token is issued only after they arrive, so a
     * result cannot be applied before possibleNotificationChannels is set.
     */
    public void selectInformTypeClicked() {
        compositeDisposable.add(MyApp.getApp().getDataManager().getNotificationChannels()
                .subscribe(channels -> {
                    possibleNotificationChannels = channels;
                    selectNotificationChanelsCommunicationToken = UUID.randomUUID().toString();
                    mView.showNotificationsDialog(importance, channels,
                            selectedInformTypes,
                            selectNotificationChanelsCommunicationToken);
                }));
    }

    /**
     * Assignees and auditors use the same dialog, told apart by token and title.
     */
    public void selectAssigneesClicked() {
        selectAssigneesCommunicationToken = UUID.randomUUID().toString();
        mView.showPeopleSelectDialog(selectAssigneesCommunicationToken, selectedAssignees,
                MyApp.getApp().getString(R.string.order_create_dialog_title_assignees));
    }

    public void selectAuditorsClicked() {
        selectAuditorsCommunicationToken = UUID.randomUUID().toString();
        mView.showPeopleSelectDialog(selectAuditorsCommunicationToken, selectedAuditors,
                MyApp.getApp().getString(R.string.order_create_dialog_title_auditors));
    }

    /**
     * Passes the live list; edits come back as checkpoint events.
     */
    public void selectCheckPointsClicked() {
        mView.showCheckPointsSelectDialog(checkpointList);
    }

    /**
     * After this the disposables are disposed and cannot take new subscriptions, so the presenter
     * is not reusable.
     */
    @Override
    public void freeResources() {
        super.freeResources();

        MyApp.getApp().getDataManager().getBus().unregister(this);
        compositeDisposable.dispose();
        attachmentDisposable.dispose();
    }

    /**
     * On success the loading flag stays set while the order list is told to refresh and the screen
     * closes. On failure the flag is reset and the view is asked to offer unsynchronized creation.
     */
    public void createOrderClicked() {
        if(!isLoading) {
            setLoading(true);

            CreateOrderParamsHolder paramsHolder = getParamsHolder();
            MyApp.getApp().getDataManager()
                    .createOrder(paramsHolder)
                    .subscribe(isSuccess -> {
                        MyApp.getApp().getDataManager().getRxBusSingleton().send(new EventOrderListUpdate());
                        if(mView != null) {
                            mView.showSuccess(MyApp.getApp().getString(R.string.order_create_success_message));
                        }
                        if(mView != null) {
                            mView.close();
                        }
                    }, throwable -> {
                        setLoading(false);
                        if(mView != null) {
                            mView.showCreateUnsyncronizedDialog();
                        }
                        Utils.logException(this, throwable);
                    });
        }
    }

    /**
     * Builds a fresh params holder from the current state; this path does not check or set
     * isLoading.
     */
    public void createOrderUnsyncronized() {
        MyApp.getApp().getDataManager()
                .createOrderAsync(getParamsHolder())
                .subscribe(success -> {
                    MyApp.getApp().getDataManager().getRxBusSingleton().send(new EventOrderListUpdate());
                    if(mView != null) {
                        mView.close();
                    }
                }, throwable -> {
                    setLoading(false);
                    if(mView != null) {
                        mView.showError(MyApp.getApp().getString(R.string.order_create_error_message));
                    }
                    Utils.logException(this, throwable);
                });
    }

    /**
     * Keeps the flag and the view's loading indicator in step.
     */
    private void setLoading(boolean loading) {
        isLoading = loading;
        if(mView != null) {
            mView.setLoading(loading);
        }
    }

    /**
     * Also empties selectedAuditors when control is off, so turning control on again later shows
     * no auditors. Both dates are integer-divided by 1000, so 1700000000123 becomes 1700000000.
     * Lists are passed as the presenter's own instances.
     */
    private CreateOrderParamsHolder getParamsHolder() {
        if (!isControl) {
            selectedAuditors.clear();
        }

        return new CreateOrderParamsHolder()
                .setAllowEditing(isAllowEditing)
                .setCheckpointsType(checkpointsType)
                .setDeadline(dateHolder.getDate() / 1000)
                .setWeekDays(daysOfWeek)
                .setAssignees(selectedAssignees)
                .setAuditors(selectedAuditors)
                .setDescription(description)
                .setAuthor(MyApp.getApp().getCurrentUser().getId())
                .setImportance(importance)
                .setTitle(theme)
                .setCheckStartDate(dateHolderFrom.getDate() / 1000)
                .setCustomCheckpoints(checkpointList)
                .setNotifications(selectedInformTypes)
                .setAttachments(attachmentIds)
                .setDocumentBase(documentBase);
    }

    /**
     * Joins channel titles with ", " and ends with a space, so titles A and B give "A, B ". Null
     * or empty shows the choose-type prompt. The view must be attached.
     */
    private void updateInformTypeInView() {
        String res = "";
        if (selectedInformTypes == null || selectedInformTypes.isEmpty()) {
            res = MyApp.getApp().getString(R.string.order_create_choose_type);
        } else {
            for (int i = 0; i < selectedInformTypes.size(); i++) {
                NotificationChanel notificationChanel = selectedInformTypes.get(i);
                res += notificationChanel.getTitle();
                String delimeter = i != selectedInformTypes.size() - 1 ? ", " : " ";
                res += delimeter;
            }
        }
        mView.setInformTypeText(res);
    }

    /**
     * Stored only, and sent as is by getParamsHolder.
     */
    public void setDescription(CharSequence description) {
        this.description = description.toString();
    }

    /**
     * Removes the first assignee with the given id; the view is not redrawn.
     */
    public void deletePeopleInSelectedAssignees(String id) {
        People peopleToDelete = null;
        for (People p : selectedAssignees) {
            if (p.getId().equals(id)) {
                peopleToDelete = p;
                break;
            }
        }

        if (peopleToDelete != null) {
            selectedAssignees.remove(peopleToDelete);
        }
    }

    /**
     * Same as for assignees, on the auditors list.
     */
    public void deletePeopleInSelectedAuditors(String id) {
        People peopleToDelete = null;
        for (People p : selectedAuditors) {
            if (p.getId().equals(id)) {
                peopleToDelete = p;
                break;
            }
        }

        if (peopleToDelete != null) {
            selectedAuditors.remove(peopleToDelete);
        }
    }

    /**
     * The list is emptied at once, then holds the loaded person; a null result leaves it empty.
     */
    public void setIdPeople(String idPeople) {
        selectedAssignees.clear();
        MyApp.getApp().getDataManager().getPeopleById(idPeople).subscribe(people -> {
            if (people != null) {
                selectedAssignees.add(people);
                updateViewState();
            }
        });
    }

    public Importance getImportance() {
        return importance;
    }

    /**
     * Same effect as importanceSelected, but requires an attached view.
     */
    public void prioritySelected(Importance importance) {
        this.importance = importance;
        mView.paintItPriorityColor(importance);
    }
}
