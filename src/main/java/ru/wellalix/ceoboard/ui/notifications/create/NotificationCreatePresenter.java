/*
 * Keeps the state of a notification being composed and turns it into a NotificationCreate that is
 * posted through the data manager. That state is the theme, date and time, importance, notify-me
 * flag, chosen people, divisions and groups, attachment ids and an optional base document. Dialogs
 * are opened with a communication token, and their results come back as bus events that are routed
 * by that token. Picking a notification group merges that group's people, divisions and groups
 * into the selection maps through addPeoplesGroup. The *FromGroup maps record those entries so the
 * next group switch can remove exactly them first. Attachment ids follow the
 * FileAttachmentInteractor stream while a view is attached, and a failed post offers the view a
 * save dialog backed by saveNotification.
 */
package ru.wellalix.ceoboard.ui.notifications.create;

import android.net.Uri;
import android.text.TextUtils;

import com.squareup.otto.Subscribe;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;

import ru.wellalix.ceoboard.MyApp;
import ru.wellalix.ceoboard.interactors.FileAttachmentInteractor;
import ru.wellalix.ceoboard.models.entity.Division;
import ru.wellalix.ceoboard.models.entity.DocumentBase;
import ru.wellalix.ceoboard.models.entity.Group;
import ru.wellalix.ceoboard.models.entity.NotificationCreate;
import ru.wellalix.ceoboard.models.entity.NotificationGroup;
import ru.wellalix.ceoboard.models.entity.People;
import ru.wellalix.ceoboard.models.entity.enums.Importance;
import ru.wellalix.ceoboard.models.entity.tasks.FileAttachmentForView;
import ru.wellalix.ceoboard.models.events.EventOrderPeoplesSelected;
import ru.wellalix.ceoboard.models.events.EventUpdateNotifications;
import ru.wellalix.ceoboard.models.events.entity_selected.EventEntitiesSelected;
import ru.wellalix.ceoboard.models.events.entity_selected.SelectedEntityInfo;
import ru.wellalix.ceoboard.models.utils.Utils;
import ru.wellalix.ceoboard.ui.abstracts.BasePresenter;
import ru.wellalix.ceoboard.ui.tasks.utils.DateHolder;
import ru.wellalix.ceoboard.ui.widget.dialogs.entity_select.util.EntityConverter;

import timber.log.Timber;

public class NotificationCreatePresenter extends BasePresenter<NotificationCreateView> {
    /**
     * Fixed tokens passed to the division, group and notification-group dialogs. The subscription
     * in registerBusHandlers compares each EventEntitiesSelected token against them, so each
     * dialog result reaches only its own handler.
     */
    private static final String DIVISION_CONTROL = "DIVISION_CONTROL";
    private static final String GROUP_PEOPLE_CONTROL = "GROUP_PEOPLE_CONTROL";
    private static final String GROUP_NOTIFICATION_CONTROL = "GROUP_NOTIFICATION_CONTROL";
    /**
     * Set only when both id and type are non-empty. At first post its owner id becomes the new
     * notification's id.
     */
    private DocumentBase documentBase;

    /**
     * Currently chosen notification group. It stays null if the group list is empty or fails to
     * load, and postNotification then sends "" as the group id.
     */
    private SelectedEntityInfo group;

    /**
     * Null until getNotificationGroups returns a non-empty list. addPeoplesGroup does nothing but
     * clear group-sourced entries while it is null.
     */
    private List<NotificationGroup> notificationGroups;

    /**
     * A fresh UUID for each people-dialog opening, set back to null on the first matching event,
     * so a repeated or stale EventOrderPeoplesSelected is ignored.
     */
    private String selectAssigneesCommunicationToken;
    private DateHolder dateHolder = new DateHolder();
    private Importance importance = Importance.NORMAL;
    private String theme = "";
    private boolean notifyMe = false;
    /**
     * Rebuilt on every attachment-stream emission. It holds only files in content state, in stream
     * order.
     */
    private List<String> attachmentIds = new ArrayList<>();
    /**
     * Built on the first postNotification call and then reused unchanged by later posts and by
     * saveNotification. Form fields are not read again into it after that.
     */
    private NotificationCreate notificationCreate;


    private FileAttachmentInteractor fileAttachmentInteractor = new FileAttachmentInteractor();
    private CompositeDisposable attachmentDisposable = new CompositeDisposable();

    /**
     * True while a post request is pending, so repeated taps do not start overlapping posts.
     */
    private boolean posting = false;

    public String getTheme() {
        return theme;
    }

    /**
     * Field initializers, including compositeDisposable further down, run before this body, so
     * every collection exists when the bus handlers register. mConverter is created before
     * initConverterData fills it and before any selection event calls convertTo*.
     */
    NotificationCreatePresenter() {
        dateHolder.initWithCurrentDate();
        mConverter =  new EntityConverter();
        registerBusHandlers();
        initNotificationGroups();
        initConverterData();
    }


    private void registerBusHandlers() {
        MyApp.getApp().getDataManager().getBus().register(this);

        // A single subscriber serves all three dialog tokens. Because the constants differ, an
        // event matches at most one branch.
        MyApp.getApp().getDataManager().registerSubscription(compositeDisposable, o -> {
            if (o instanceof EventEntitiesSelected) {
                if (TextUtils.equals(((EventEntitiesSelected)o).getCommunicationToken(), DIVISION_CONTROL)) {
                    handleDivisionsEvent((EventEntitiesSelected) o);
                }

                if (TextUtils.equals(((EventEntitiesSelected)o).getCommunicationToken(), GROUP_PEOPLE_CONTROL)) {
                    handleGroupsEvent((EventEntitiesSelected) o);
                }

                if (TextUtils.equals(((EventEntitiesSelected) o).getCommunicationToken(), GROUP_NOTIFICATION_CONTROL)) {
                    List<SelectedEntityInfo> eventEntities = ((EventEntitiesSelected) o).getEntities();
                    // An empty selection keeps the previous group, but it is still redisplayed and
                    // re-expanded through addPeoplesGroup.
                    if (eventEntities.size() > 0) {
                        this.group = eventEntities.get(0);
                    }

                    if (mView != null) {
                        mView.displayGroup(group);
                    }

                    addPeoplesGroup(group);
                }
            }
        });
    }

    @Override
    public void freeResources() {
        // Unregisters from the Otto bus and disposes the dialog-event subscription. The attachment
        // subscription is cleared separately in setView when the view is null.
        super.freeResources();
        MyApp.getApp().getDataManager().getBus().unregister(this);
        compositeDisposable.dispose();
    }

    private void initNotificationGroups() {
        // Default group choice: with one group, that group is taken and selection is disabled.
        // With several, the one titled exactly "CEOboard" is taken, or else the first, so [A,
        // CEOboard, B] yields CEOboard. A null or empty result leaves group null and does nothing
        // else.
        MyApp.getApp().getDataManager().getNotificationGroups(false)
                .subscribe(notificationGroups -> {

                    if (notificationGroups == null || notificationGroups.size() == 0) {
                        return;
                    }

                    this.notificationGroups = notificationGroups;

                    if (notificationGroups.size() == 1) {
                        this.group = getFirstGroup(notificationGroups);
                        if (mView != null) {
                            mView.disableGroupSelection();
                        }
                    }

                    if (notificationGroups.size() > 1) {
                        SelectedEntityInfo ceoBoardGroup = getCEOBoardGroup(notificationGroups);
                        if (ceoBoardGroup != null) {
                            this.group = ceoBoardGroup;
                        } else {
                            this.group = getFirstGroup(notificationGroups);
                        }
                    }

                    if (mView != null) {
                        mView.displayGroup(group);
                    }

                    addPeoplesGroup(group);
                }, e -> {
                    Utils.logException(this, e);
                });
    }


    /**
     * Converts dialog results (SelectedEntityInfo) into Division and Group objects using the lists
     * loaded in initConverterData.
     */
    private EntityConverter mConverter;
    /**
     * Selection maps are keyed by id, so a duplicate collapses to one entry. Each *FromGroup map
     * records which entries of its partner map came from the current notification group.
     */
    private HashMap<String, People> mapPeoples = new HashMap<>();
    private HashMap<String, People> mapPeopleFromGroup = new HashMap<>();

    private HashMap<String, Division> mapDivision = new HashMap<>();
    private HashMap<String, Division> mapDivisionFromGroup = new HashMap<>();

    private HashMap<String, Group> mapGroup = new HashMap<>();
    private HashMap<String, Group> mapGroupFromGroup = new HashMap<>();

    /**
     * Holds the dialog-result bus subscription and is disposed in freeResources.
     */
    private CompositeDisposable compositeDisposable = new CompositeDisposable();

    /**
     * Loads the division and group lists used by mConverter. Failures are only logged, leaving the
     * converter without that list.
     */
    private void initConverterData() {
        MyApp.getApp().getDataManager()
                .getListDivision()
                .subscribe(mConverter::setDivisions,
                        error -> Timber.d(error, "Ошибка получения списка дивизионов."));

        MyApp.getApp().getDataManager()
                .getListGroup()
                .subscribe(mConverter::setGroups,
                        error -> Timber.d(error, "Ошибка получения списка групп."));
    }

    /**
     * Replaces mapGroup wholesale with the dialog's selection, so group-sourced entries not
     * re-selected disappear from it. mapGroupFromGroup is not changed here.
     */
    private void handleGroupsEvent(EventEntitiesSelected event) {
        List<Group> groups = new ArrayList<>();
        mapGroup.clear();
        for (SelectedEntityInfo item : event.getEntities()) {
            mapGroup.put((mConverter.convertToGroup(item)).getId(), mConverter.convertToGroup(item));
        }

        groups.addAll(mapGroup.values());
        if (mView != null) {
            mView.displaySelectedGroups(groups);
        }
    }

    /**
     * Same as handleGroupsEvent, for divisions: mapDivision becomes exactly the dialog's
     * selection.
     */
    private void handleDivisionsEvent(EventEntitiesSelected event) {
        List<Division> divisions = new ArrayList<>();
        mapDivision.clear();
        for (SelectedEntityInfo item : event.getEntities()) {
            mapDivision.put((mConverter.convertToDivision(item)).getId(), mConverter.convertToDivision(item));
        }
        divisions.addAll(mapDivision.values());
        if (mView != null) {
            mView.displaySelectedDivisions(divisions);
        }
    }

    /**
     * Caller guarantees a non-empty list. It wraps element 0 together with its people ids.
     */
    private SelectedEntityInfo getFirstGroup(List<NotificationGroup> notificationGroups) {
        NotificationGroup group = notificationGroups.get(0);
        return new SelectedEntityInfo(group.getId(), group.getTitle(), "", group.getPeople());
    }

    /**
     * Exact, case-sensitive title match, and the first match wins. Returns null when no group has
     * that title.
     */
    private SelectedEntityInfo getCEOBoardGroup(List<NotificationGroup> notificationGroups) {
        NotificationGroup selectedGroup = null;

        for(NotificationGroup group: notificationGroups) {
            if (TextUtils.equals("CEOboard", group.getTitle())) {
                selectedGroup = group;
                break;
            }
        }

        return selectedGroup != null ? new SelectedEntityInfo(selectedGroup.getId(), selectedGroup.getTitle(), "", selectedGroup.getPeople()) : null;
    }

    public void addNewFileClicked() {
        if (mView != null) {
            mView.openChooseFileDialog();
        }
    }

    /**
     * Attaching a view (re)subscribes to attachments, and detaching clears that subscription so no
     * updates reach a stale view.
     */
    @Override
    public void setView(NotificationCreateView view) {
        super.setView(view);
        if (view != null) {
            subscribeAttachmentsForView();
        } else {
            attachmentDisposable.clear();
        }
    }

    private void subscribeAttachmentsForView() {
        // Clearing first keeps repeated setView calls from stacking several subscriptions.
        attachmentDisposable.clear();
        attachmentDisposable.add(
                fileAttachmentInteractor.subscribeAttachmentsForView()
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                filesToShow -> {
                                    // Ids are refreshed before the view, so a post right after
                                    // sees the same content-state files as shown.
                                    updateAttachmentsIds(filesToShow);

                                    if (mView != null) {
                                        mView.updateAttachments(filesToShow);
                                    }
                                },
                                error -> {
                                    Utils.logException(this, error);
                                }
                        )
        );
    }

    private void updateAttachmentsIds(List<FileAttachmentForView> filesToShow) {
        attachmentIds.clear();
        for(FileAttachmentForView fileAttachmentForView: filesToShow) {
            // only files with their content are sent with the notification
            if (fileAttachmentForView.getState() == FileAttachmentForView.ATTACHMENT_FILE_STATE_CONTENT) {
                attachmentIds.add(fileAttachmentForView.getId());
            }
        }
    }

    /**
     * The removal reaches attachmentIds and the view through the attachment stream, not through
     * this method.
     */
    void removeFileClicked(String attachmentId) {
        fileAttachmentInteractor.removeUploadedFile(attachmentId);
    }

    /**
     * A null Uri is ignored. The success callback is empty, so attachmentIds changes only through
     * the stream subscribed in subscribeAttachmentsForView.
     */
    void addNewFile(Uri path) {
        if (path != null) {
            fileAttachmentInteractor.uploadFile(path)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            attachmentData -> {

                            },
                            error -> {
                                Utils.logException(this, error);
                            });
        }
    }

    /**
     * Pushes the whole form state to the view after date or time changes, deletions, a person
     * lookup or a finished group expansion. Each list is sent as a fresh copy of the map values.
     */
    void updateViewState() {
        if (mView != null) {
            mView.paintItPriorityColor(importance);
            mView.setDate(dateHolder);
            mView.setTime(dateHolder.getHour(), dateHolder.getMinute());
            mView.setTheme(theme);
            mView.paintItPriorityColor(importance);
            mView.displayGroup(group);

            mView.displaySelectedAssignees(addListPeople());
            mView.displaySelectedDivisions(getListDivision());
            mView.displaySelectedGroups(addListGroup());
        }
    }

    public void postNotification() {

        // A second call while a request is pending returns at once.
        if (posting) {
            return;
        }
        posting = true;

        if (notificationCreate == null) {
            notificationCreate = new NotificationCreate();

            // A random id that also becomes the base document's owner id below.
            String id = UUID.randomUUID().toString();
            notificationCreate.setId(id);

            notificationCreate.setTitle(theme);
            long dateInMills = dateHolder.getDate();

            // dateHolder gives milliseconds, and the value is sent as whole seconds by integer
            // division, for example 90500 becomes "90".
            notificationCreate.setDate(String.valueOf(dateInMills / 1000));
            notificationCreate.setGroup_id(group != null ? group.getId() : "");
            notificationCreate.setImportance(importance.toString());
            notificationCreate.setNotify_me(notifyMe);

            notificationCreate.setPeople(getListPeopleString());
            notificationCreate.setDivision(getSelectedDivisionIds());
            notificationCreate.setGroups(getSelectedGroupsIds());


            // mView is used without a null check, so this needs an attached view the first time it
            // runs.
            notificationCreate.setDescription(mView.getDescription());

            // org.json escapes "/" as "\/", and removing backslashes undoes that, so ["a\/b"]
            // becomes ["a/b"].
            notificationCreate.setAttachments(new JSONArray(attachmentIds).toString().replace("\\", ""));

            if (documentBase != null) {
                documentBase.setOwnerId(notificationCreate.getId());
                notificationCreate.setDocumentBase(documentBase);
            }
        }

        MyApp.getApp().getDataManager()
                .postNotification(notificationCreate)
                .subscribe(r -> {
                    // On a true result it announces the change with EventUpdateNotifications,
                    // closes the screen and releases the posting guard.
                    if (r) {
                        MyApp.getApp().getDataManager().getRxBusSingleton().send(new EventUpdateNotifications());
                        if (mView != null) {
                            mView.closeFragment();
                        }

                        posting = false;
                    }
                }, e -> {
                    // On failure the guard is released and the built notificationCreate is kept,
                    // so a retry or saveNotification uses the same object and id.
                    posting = false;

                    if (mView != null) {
                        mView.showError(Utils.getErrorMessageThrowable(e));
                    }

                    if (mView != null) {
                        mView.showDialogSave();
                    }
                });
    }

    /**
     * Ids follow HashMap iteration order, not the order of selection.
     */
    private ArrayList<String> getSelectedGroupsIds() {
        ArrayList<String> groupsIds = new ArrayList<>();

        for(Group c: mapGroup.values()) {
            groupsIds.add(c.getId());
        }

        return groupsIds;
    }

    private ArrayList<String> getSelectedDivisionIds() {
        ArrayList<String> divisionsIds = new ArrayList<>();

        for(Division c: mapDivision.values()) {
            divisionsIds.add(c.getId());
        }

        return divisionsIds;
    }

    /**
     * Assignee ids from mapPeoples, which includes people merged in from the notification group.
     */
    private List<String> getListPeopleString() {

        List<String> peoples = new ArrayList<>();

        for(People c: mapPeoples.values()) {
            peoples.add(c.getId());
        }

        return peoples;
    }

    public Importance getImportance() {
        return importance;
    }


    /**
     * Unlike setImportance, this also repaints the view when one is attached (the spinner may
     * report its first selection before setView).
     */
    void prioritySelected(Importance importance) {
        this.importance = importance;
        if (mView != null) mView.paintItPriorityColor(importance);
    }

    /**
     * Unlike prioritySelected, this does not repaint the view.
     */
    public void setImportance(Importance importance) {
        this.importance = importance;
    }

    void controlStatusChanged(boolean notifyMe) {
        this.notifyMe = notifyMe;
    }

    /**
     * Stored for the title, which is read only when notificationCreate is first built.
     */
    void themeChanged(CharSequence s) {
        theme = s.toString();
    }

    public void timePicked(int hour, int minute) {
        dateHolder.setHour(hour);
        dateHolder.setMinute(minute);

        updateViewState();
    }


    public int getHour() {
        return dateHolder.getHour();
    }

    public int getMinute() {
        return dateHolder.getMinute();
    }

    /**
     * The values are passed to DateHolder as given by the picker, then the whole view is
     * refreshed.
     */
    void dateSelected(int year, int month, int dayOfMonth) {
        dateHolder.setYear(year);
        dateHolder.setMonth(month);
        dateHolder.setDay(dayOfMonth);

        updateViewState();
    }

    /**
     * Each opening gets a new token, so only this dialog's answer is accepted. mView is used
     * without a null check.
     */
    void selectAssigneesClicked() {
        selectAssigneesCommunicationToken = UUID.randomUUID().toString();
        mView.showPeopleSelectDialog(selectAssigneesCommunicationToken, addListPeople());
    }

    void selectDivisionClicked() {
        if (mView != null) {
            mView.showDivisionDialog(getSelectedDivisionIds(), DIVISION_CONTROL);
        }
    }

    void selectGroupsClicked() {
        if (mView != null) {
            mView.showGroupsDialog(getSelectedGroupsIds(), GROUP_PEOPLE_CONTROL);
        }
    }

    /**
     * Otto callback. It acts only on the token of the latest people dialog, then replaces all
     * assignees, group-sourced ones included, with the people looked up by the returned ids.
     */
    @Subscribe
    public void handleSelectedPeople(EventOrderPeoplesSelected event) {
        if (TextUtils.equals(selectAssigneesCommunicationToken, event.getCommunicationToken())) {
            selectAssigneesCommunicationToken = null;

            List<People> peoples = new ArrayList<>();
            mapPeoples.clear();

            MyApp.getApp().getDataManager()
                    .getPeopleByIds(new ArrayList<>(event.getPeoples()))
                    .subscribe(people -> {

                        for (People c: people) {
                            mapPeoples.put(c.getId(), c);
                        }

                        peoples.addAll(mapPeoples.values());
                        if (mView != null) {
                            mView.displaySelectedAssignees(peoples);
                        }
                    });
        }
    }

    /**
     * doOnEvent closes the screen on success and on error alike. The update event is broadcast
     * only on success, and errors are logged.
     */
    void saveNotification() {
        MyApp.getApp().getDataManager()
                .saveNotification(notificationCreate)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnEvent((integer, throwable) -> {
                    if (mView != null) {
                        mView.closeFragment();
                    }
                })
                .subscribe(
                        integer -> MyApp.getApp().getDataManager().getRxBusSingleton().send(new EventUpdateNotifications()),
                        t -> Utils.logException(this, t)
                );
    }

    void datePickClicked() {
        mView.showDatePicker(dateHolder);
    }

    void timePickClicked() {
        mView.showTimePicker(dateHolder);
    }

    /**
     * Replaces the assignees with the single person. The map is cleared even when the lookup
     * returns null, and the view then keeps showing the old list.
     */
    public void setPeople(String id) {

        mapPeoples.clear();

        MyApp.getApp().getDataManager().getPeopleById(id)
                .subscribe(people -> {
                    if (people != null) {
                        mapPeoples.put(people.getId(), people);
                        updateViewState();
                    }
                });
    }

    /**
     * A base document is created only when both values are non-null and non-empty. Otherwise any
     * earlier one stays.
     */
    void setBaseDocumentFromValues(String baseDocumentId, String baseDocumentType) {
        if (baseDocumentId != null && baseDocumentType != null && !baseDocumentId.isEmpty() && !baseDocumentType.isEmpty()) {
            documentBase = new DocumentBase(baseDocumentId, baseDocumentType);
        }
    }


    /**
     * Undoes the previous group's contribution and then merges the new group's. For example, if
     * the previous group added p1 and p2 and the user added p3, switching to a group with p2 and
     * p4 leaves {p3}, then {p3, p2, p4}. A manually chosen entry with the same id as a group entry
     * is removed as well.
     */
    private void addPeoplesGroup(SelectedEntityInfo group) {

        for(People c: mapPeopleFromGroup.values()) {
            mapPeoples.remove(c.getId());
        }

        for(Group c: mapGroupFromGroup.values()) {
            mapGroup.remove(c.getId());
        }

        for(Division c: mapDivisionFromGroup.values()) {
            mapDivision.remove(c.getId());
        }


        mapPeopleFromGroup.clear();
        mapDivisionFromGroup.clear();
        mapGroupFromGroup.clear();

        // Without loaded groups only the cleanup happens, with no view refresh.
        if (notificationGroups == null) {
            return;
        }


        // concat runs the three lookups one after another (people, then divisions, then groups),
        // each filtered to the chosen group's id. The maps are filled in doOnNext. updateViewState
        // runs only on completion, so an error just logs and skips the refresh.
        Observable.concat(

                Observable.fromIterable(notificationGroups)
                        .filter(notificationGroup -> notificationGroup.getId().equals(group.getId()))
                        .map(NotificationGroup::getPeople)
                        .flatMap(new Function<List<String>, ObservableSource<String>>() {
                            @Override
                            public ObservableSource<String> apply(@NonNull List<String> strings) throws Exception {
                                return Observable.fromIterable(strings);
                            }
                        })
                        .flatMap(id_people -> MyApp.getApp().getDataManager().getPeopleById(id_people))
                        .doOnNext(people -> {
                            if (people != null) {
                                mapPeopleFromGroup.put(people.getId(), people);
                                mapPeoples.put(people.getId(), people);
                            }
                        })
                ,
                Observable.fromIterable(notificationGroups)
                        .filter(notificationGroup -> notificationGroup.getId().equals(group.getId()))
                        .map(NotificationGroup::getDivisions)
                        .flatMap(new Function<List<String>, ObservableSource<String>>() {
                            @Override
                            public ObservableSource<String> apply(@NonNull List<String> strings) throws Exception {
                                return Observable.fromIterable(strings);
                            }
                        })
                        .flatMap(id_division -> MyApp.getApp().getDataManager().getDivisionById(id_division))
                        .doOnNext(division -> {
                            if (division != null) {
                                mapDivisionFromGroup.put(division.getId(), division);
                                mapDivision.put(division.getId(), division);
                            }
                        })
                ,
                Observable.fromIterable(notificationGroups)
                        .filter(notificationGroup -> notificationGroup.getId().equals(group.getId()))
                        .map(NotificationGroup::getGroups)
                        .flatMap(new Function<List<String>, ObservableSource<String>>() {
                            @Override
                            public ObservableSource<String> apply(@NonNull List<String> strings) throws Exception {
                                return Observable.fromIterable(strings);
                            }
                        })
                        .flatMap(id_group -> MyApp.getApp().getDataManager().getGroupPeopleById(id_group))
                        .doOnNext(group1 -> {
                            if (group1 != null) {
                                mapGroupFromGroup.put(group1.getId(), group1);
                                mapGroup.put(group1.getId(), group1);
                            }
                        })
        )
                .subscribe(
                        people -> { },
                        e -> Timber.e(e.getMessage()),
                        this::updateViewState
                );
    }


    /**
     * Returns a snapshot copy, so the view never holds the live map values.
     */
    private List<People> addListPeople() {
        List<People> peoples = new ArrayList<>();
        peoples.addAll(mapPeoples.values());
        return peoples;
    }

    private List<Division> getListDivision() {
        List<Division> divisions = new ArrayList<>();
        divisions.addAll(mapDivision.values());
        return divisions;
    }

    private List<Group> addListGroup() {
        List<Group> groups = new ArrayList<>();
        groups.addAll(mapGroup.values());
        return groups;
    }


    /**
     * Unlike divisionDeleted and groupDeleted, this does not call updateViewState.
     */
    void deletePeopleInSelectedAssignees(String id) {
        mapPeoples.remove(id);
    }

    /**
     * Preselects the current notification group, if any, in the dialog.
     */
    void selectNotificationGroupClicked() {
        if (mView != null) {
            ArrayList<String> selectedGroupsIdsIds = new ArrayList<>();
            if (group != null) {
                selectedGroupsIdsIds.add(group.getId());
            }

            mView.showNotificationGroupSelectDialog(selectedGroupsIdsIds, GROUP_NOTIFICATION_CONTROL);
        }
    }

    void divisionDeleted(String id) {
        mapDivision.remove(id);
        updateViewState();
    }

    void groupDeleted(String id) {
        mapGroup.remove(id);
        updateViewState();
    }
}
