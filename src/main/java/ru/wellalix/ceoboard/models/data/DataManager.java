/*
 * Acts as the single data layer for one account: screens request people, groups, divisions,
 * reports, notifications, tasks, orders and dictionary values and receive RxJava streams. Each
 * stream reads the local DatabaseManager and, when needed, calls the REST API from
 * Querys.createApi with the user's password and address, stores the response and refreshes
 * in-memory caches. Server pulls are incremental: the stored version per VersionType is sent, and
 * the new version is saved after the data, while hashUpdateModules limits automatic refreshes to
 * one per TIMEOUT per module. Changes are announced on the RxBus, and most chains run on the io
 * scheduler and deliver on the main thread.
 */
package ru.wellalix.ceoboard.models.data;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.firebase.jobdispatcher.Constraint;
import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;
import com.firebase.jobdispatcher.Job;
import com.firebase.jobdispatcher.Lifetime;
import com.firebase.jobdispatcher.Trigger;
import com.j256.ormlite.stmt.Where;
import com.jakewharton.rxrelay2.BehaviorRelay;
import com.lapism.searchview.adapter.SearchItem;
import com.squareup.otto.Bus;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.observables.ConnectableObservable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.BehaviorSubject;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import retrofit2.converter.jackson.JacksonConverterFactory;

import ru.wellalix.ceoboard.CEOBoardSyncService;
import ru.wellalix.ceoboard.MyApp;
import ru.wellalix.ceoboard.models.data.loaders.BusinessProcessListLoader;
import ru.wellalix.ceoboard.models.data.loaders.BusinessProcessTemplateLoader;
import ru.wellalix.ceoboard.models.data.loaders.DashboardDetailLoader;
import ru.wellalix.ceoboard.models.data.loaders.DictionariesDataCacher;
import ru.wellalix.ceoboard.models.data.loaders.KpiDetailLoader;
import ru.wellalix.ceoboard.models.data.loaders.OrdersLoader;
import ru.wellalix.ceoboard.models.data.loaders.PanelDataLoader;
import ru.wellalix.ceoboard.models.data.loaders.PanelDealLoader;
import ru.wellalix.ceoboard.models.data.loaders.TasksLoader;
import ru.wellalix.ceoboard.models.data.repositories.FileAttachmentsRepository;
import ru.wellalix.ceoboard.models.database.ContactSearchResult;
import ru.wellalix.ceoboard.models.database.DatabaseHelper;
import ru.wellalix.ceoboard.models.database.DatabaseManager;
import ru.wellalix.ceoboard.models.entity.AnalyticsElement;
import ru.wellalix.ceoboard.models.entity.Contacts;
import ru.wellalix.ceoboard.models.entity.DeadlineChangeReason;
import ru.wellalix.ceoboard.models.entity.DictionaryElement;
import ru.wellalix.ceoboard.models.entity.Division;
import ru.wellalix.ceoboard.models.entity.EntityData;
import ru.wellalix.ceoboard.models.entity.Group;
import ru.wellalix.ceoboard.models.entity.Notification;
import ru.wellalix.ceoboard.models.entity.NotificationChanel;
import ru.wellalix.ceoboard.models.entity.NotificationCreate;
import ru.wellalix.ceoboard.models.entity.NotificationGroup;
import ru.wellalix.ceoboard.models.entity.People;
import ru.wellalix.ceoboard.models.entity.Report;
import ru.wellalix.ceoboard.models.entity.ReportDetail;
import ru.wellalix.ceoboard.models.entity.User;
import ru.wellalix.ceoboard.models.entity.enums.OrderStatus;
import ru.wellalix.ceoboard.models.entity.enums.OrderUpdateStatus;
import ru.wellalix.ceoboard.models.entity.enums.ReportType;
import ru.wellalix.ceoboard.models.entity.enums.VersionType;
import ru.wellalix.ceoboard.models.entity.kpi.DashboardReportDetail;
import ru.wellalix.ceoboard.models.entity.kpi.KpiPoint;
import ru.wellalix.ceoboard.models.entity.kpi.KpiReportDetail;
import ru.wellalix.ceoboard.models.entity.kpi.KpiSection;
import ru.wellalix.ceoboard.models.entity.kpi.KpiSeries;
import ru.wellalix.ceoboard.models.entity.kpi.KpiValue;
import ru.wellalix.ceoboard.models.entity.orders.Order;
import ru.wellalix.ceoboard.models.entity.orders.people.OrderAssignee;
import ru.wellalix.ceoboard.models.entity.orders.people.OrderAuditor;
import ru.wellalix.ceoboard.models.entity.panel.PanelDeal;
import ru.wellalix.ceoboard.models.entity.panel.PanelIssue;
import ru.wellalix.ceoboard.models.entity.panel.PanelReportDetail;
import ru.wellalix.ceoboard.models.entity.rating.RatingReportDetail;
import ru.wellalix.ceoboard.models.entity.tasks.FileAttachment;
import ru.wellalix.ceoboard.models.entity.tasks.Task;
import ru.wellalix.ceoboard.models.entity.tasks.TaskAccess;
import ru.wellalix.ceoboard.models.entity.tasks.TaskHistoryItem;
import ru.wellalix.ceoboard.models.entity.tasks.TaskNote;
import ru.wellalix.ceoboard.models.entity.tasks.business_processes.BusinessProcessTemplate;
import ru.wellalix.ceoboard.models.entity.tasks.business_processes.BusinessProcessType;
import ru.wellalix.ceoboard.models.entity.tasks.events.TaskEvent;
import ru.wellalix.ceoboard.models.events.EventEntityCountCheck;
import ru.wellalix.ceoboard.models.events.EventLoadPeoples;
import ru.wellalix.ceoboard.models.events.EventOrderListUpdate;
import ru.wellalix.ceoboard.models.events.EventOrderUpdated;
import ru.wellalix.ceoboard.models.events.EventUpdateListReports;
import ru.wellalix.ceoboard.models.events.EventUpdateNotifications;
import ru.wellalix.ceoboard.models.events.TaskCompletedEvent;
import ru.wellalix.ceoboard.models.events.TasksUpdatedEvent;
import ru.wellalix.ceoboard.models.retrofit_service.Querys;
import ru.wellalix.ceoboard.models.retrofit_service.body.CreateOrderParamsHolder;
import ru.wellalix.ceoboard.models.retrofit_service.body.DeleteNotificationsRequest;
import ru.wellalix.ceoboard.models.retrofit_service.body.NotificationRead;
import ru.wellalix.ceoboard.models.retrofit_service.body.PostFavorite;
import ru.wellalix.ceoboard.models.retrofit_service.body.PutOrderPeoplesBody;
import ru.wellalix.ceoboard.models.retrofit_service.body.ReadReportBody;
import ru.wellalix.ceoboard.models.retrofit_service.body.TaskCompleteBody;
import ru.wellalix.ceoboard.models.retrofit_service.body.TaskCreateBody;
import ru.wellalix.ceoboard.models.retrofit_service.body.TaskDeadlineChangeBody;
import ru.wellalix.ceoboard.models.retrofit_service.body.TaskDelegateBody;
import ru.wellalix.ceoboard.models.retrofit_service.body.TaskForwardBody;
import ru.wellalix.ceoboard.models.retrofit_service.body.order_update.OrderUpdateBody;
import ru.wellalix.ceoboard.models.retrofit_service.body.order_update.UpdateOrderAssigneeBody;
import ru.wellalix.ceoboard.models.retrofit_service.body.order_update.UpdateOrderAuditorBody;
import ru.wellalix.ceoboard.models.retrofit_service.body.order_update.UpdateOrderFullBody;
import ru.wellalix.ceoboard.models.retrofit_service.body.tasks.AccessOutput;
import ru.wellalix.ceoboard.models.retrofit_service.body.tasks.TaskNoteCreateBody;
import ru.wellalix.ceoboard.models.retrofit_service.body.tasks.TaskRead;
import ru.wellalix.ceoboard.models.retrofit_service.responces.CEOBoardResponse;
import ru.wellalix.ceoboard.models.retrofit_service.responces.LinkedReportsResponse;
import ru.wellalix.ceoboard.models.retrofit_service.responces.PutOrderPeopleResponse;
import ru.wellalix.ceoboard.models.utils.Utils;
import ru.wellalix.ceoboard.ui.tasks.data_fields.DataFieldValue;
import ru.wellalix.ceoboard.ui.tasks.data_fields.controllers.select.SelectVariants;

import timber.log.Timber;

/**
 * Bound to one User for its whole life: every REST call built here takes user.getPassword() and
 * user.getAddress(), and the sync job is scheduled with the same credentials, so a different
 * account needs a new instance.
 */
public class DataManager {

    private static final String TAG = DataManager.class.getSimpleName();
    private final DatabaseManager databaseManager;
    /**
     * isUpdateByTime compares elapsed milliseconds against this value (300000), and the
     * constructor seeds every module's timestamp this far in the past so the first check for each
     * module returns true.
     */
    private final long TIMEOUT = 1000 * 60 * 5; //таймаут обновления данных в мс. 5 минут.
    /**
     * Source of the credentials for every API call and of the id used to tell the current user's
     * task notes and people apart from others.
     */
    private User user;
    /**
     * An Otto Bus created in the constructor and handed out through getBus; the events raised
     * inside this class go through rxBus instead.
     */
    private Bus bus;

    /**
     * Keys of hashUpdateModules; each value gets its own refresh timestamp so throttling one
     * module does not affect another.
     */
    public enum Modules {
        REPORTS,
        ORDERS,
        TASKS,
        NOTIFICATION,
        PEOPLES,
    }

    public Bus getBus() {
        return bus;
    }

    /**
     * Created lazily by getRxBusSingleton; the constructor calls that method, so several methods
     * below can use the field directly with rxBus.send.
     */
    private RxBus rxBus = null;

    /**
     * Every collection and subject is created before any loader can run, and hashUpdateModules is
     * fully seeded so hashUpdateModules.get never returns null for a Modules value.
     */
    public DataManager(Context context, User user, FileAttachmentsRepository fileAttachmentsRepository) {
        listDivisionMemory = BehaviorSubject.create();
        listGroupMemory = BehaviorSubject.create();
        listPeopleMemory = BehaviorSubject.create();
        listFavoritePeopleMemory = BehaviorSubject.create();
        listReportsSubject = BehaviorRelay.create();
        listReports = new ArrayList<>();
        mapLinkedReports = new HashMap<>();
        listNotification = new ArrayList<>();
        listOrder = new ArrayList<>();
        listTask = new ArrayList<>();
        hashReportDetail = new HashMap<>();
        _subConnection = new CompositeDisposable();
        hashUpdateModules = new HashMap<Modules, Long>();
        this.user = user;
        bus = new Bus();
        databaseManager = new DatabaseManager(context, user, fileAttachmentsRepository);
        // Example: if construction happens at time 1,000,000 ms, each module stores 700,000, so
        // isUpdateByTime sees 300,000 elapsed, which equals TIMEOUT, and returns true on its first
        // call.
        hashUpdateModules.put(Modules.REPORTS, System.currentTimeMillis() - TIMEOUT);
        hashUpdateModules.put(Modules.ORDERS, System.currentTimeMillis() - TIMEOUT);
        hashUpdateModules.put(Modules.TASKS, System.currentTimeMillis() - TIMEOUT);
        hashUpdateModules.put(Modules.NOTIFICATION, System.currentTimeMillis() - TIMEOUT);
        hashUpdateModules.put(Modules.PEOPLES, System.currentTimeMillis() - TIMEOUT);
        // Called only for its side effect of creating rxBus, so the direct rxBus.send calls later
        // in the class have a bus to use.
        getRxBusSingleton();
        // Runs last because it needs user and, for non-SMB users, schedules a background job right
        // away.
        startSyncronizeJob(context);
    }

    public static final String ID_QUERY = "ID_QUERY";

    /**
     * Creates the bus on the first call and returns the same instance on every later call, so all
     * senders and subscribers share one stream.
     */
    public RxBus getRxBusSingleton() {
        if (rxBus == null) {
            rxBus = new RxBus();
        }
        return rxBus;
    }

    /**
     * Subscribes consumer to the bus through a published ConnectableObservable; the caller's
     * CompositeDisposable owns both disposables, so disposing it both removes the consumer and
     * disconnects the publish.
     */
    public void registerSubscription(CompositeDisposable _subConnection, Consumer<Object> consumer) {
        ConnectableObservable<Object> tapEventEmitter = getRxBusSingleton().toObserverable().publish();
        _subConnection.add(tapEventEmitter.subscribe(consumer));
        // connect comes after subscribe so the consumer is attached before events start flowing
        // through the published stream.
        _subConnection.add(tapEventEmitter.connect());
    }

    /**
     * Kept in a field so startSyncronizeJob reuses one dispatcher and clearData can cancel the job
     * by its tag.
     */
    private FirebaseJobDispatcher firebaseJobDispatcher;

    /**
     * Schedules the recurring background sync for the current credentials; SMB users get no job.
     */
    public void startSyncronizeJob(Context context) {
        if (!user.isSmb()) {
            Bundle myExtrasBundle = new Bundle();
            // The sync service receives the credentials through the job extras rather than reading
            // them from this object.
            myExtrasBundle.putString("PASSWORD", user.getPassword());
            myExtrasBundle.putString("ADDRESS", user.getAddress());
            if (firebaseJobDispatcher == null) {
                firebaseJobDispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(context));
            }
            // A recurring, permanent job tagged "sync task" that may run 10 to 30 seconds after
            // being scheduled, needs any network, and replaces an existing job with the same tag,
            // so repeated calls do not stack duplicates.
            Job myJob = firebaseJobDispatcher.newJobBuilder()
                    .setService(CEOBoardSyncService.class)
                    .setTag("sync task")
                    .setRecurring(true)
                    .setTrigger(Trigger.executionWindow(10, 30))
                    .setConstraints(Constraint.ON_ANY_NETWORK)
                    .setExtras(myExtrasBundle)
                    .setLifetime(Lifetime.FOREVER)
                    .setReplaceCurrent(true)
                    .build();
            // mustSchedule throws instead of returning a result code when scheduling fails, so a
            // failure surfaces as an exception from the constructor.
            firebaseJobDispatcher.mustSchedule(myJob);
        }
    }

    /**
     * Начальная загрузка данных для работы с ними всего приложения
     */
    public void startFirstLoadData() {
        // Both steps run inside doOnNext on the io scheduler; the inner loads are started with
        // empty handlers, so their results and failures are dropped and only an error raised by
        // the outer chain reaches logException.
        Observable.just(true)
                .doOnNext(aBoolean -> {
                    // The directory is fetched only while the people cache is empty;
                    // upDataFromServer(false) asks for changes since the stored PEOPLES version
                    // instead of the full list.
                    if (!listPeopleMemory.hasValue() || listPeopleMemory.getValue().size() == 0) {
                        upDataFromServer(false)
                                .subscribe(people -> {
                                }, throwable -> {
                                });
                    }
                })
                .doOnNext(aBoolean -> {
                    // Dictionaries are cached only outside the SMB configuration, mirroring the
                    // other SMB checks in this class.
                    if (!MyApp.getApp().isSmbConfiguration()) {
                        Observable.create(new DictionariesDataCacher(databaseManager))
                                .subscribe(res -> {
                                }, ex -> {
                                });
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(r -> {
                }, e -> {
                    Utils.logException(this, e);
                });
    }

    /**
     * Emits the subject's current list; if nothing has been pushed yet the Single waits for the
     * next onNext, since the empty-list default would only apply if the subject completed without
     * a value.
     */
    public Single<List<Division>> getCachedDivisions() {
        return listDivisionMemory.toFlowable(BackpressureStrategy.LATEST).first(new ArrayList<>());
    }

    public Single<List<Group>> getCachedGroups() {
        return listGroupMemory.toFlowable(BackpressureStrategy.LATEST).first(new ArrayList<>());
    }

    /**
     * Same waiting rule as getCachedDivisions: callers that run before the directory is loaded
     * block or wait until recalculateData or getListPeople pushes a list.
     */
    public Single<List<People>> getCachedPeoples() {
        return listPeopleMemory.toFlowable(BackpressureStrategy.LATEST).first(new ArrayList<>());
    }

    /**
     * hide() exposes only the Observable side, so callers cannot push favorites into the subject.
     */
    public Observable<List<People>> getObservableFavoritePeoples() {
        return listFavoritePeopleMemory.hide();
    }

    private BehaviorSubject<List<Division>> listDivisionMemory;
    private BehaviorSubject<List<Group>> listGroupMemory;
    /**
     * Holds the directory sorted and marked with header letters by parserLispPeople; search
     * methods read from here, not from the database.
     */
    private BehaviorSubject<List<People>> listPeopleMemory;
    /**
     * Filled from getListPeopleFavorite on subscription, after exchangeFavorite succeeds and in
     * recalculateData.
     */
    private BehaviorSubject<List<People>> listFavoritePeopleMemory;

    /**
     * Emits true in every successful case; EventUpdateListReports is sent only when
     * ReadReportIfUpdate reports a change and updateList is set.
     */
    public Single<Boolean> checkAndSetReadReportIfUpdate(String repid, boolean updateList) {

        return ReadReportIfUpdate(repid)
                .map(aBoolean -> {
                    if (aBoolean && updateList) {
                        getRxBusSingleton().send(new EventUpdateListReports());
                    }
                    return true;
                });
    }

    public void setDownloadedReport(String repid) {
        databaseManager.setDownloadedReport(repid);
    }

    /**
     * Looks the report up in the in-memory listReports; a report that is not there yields true
     * without any request, and an already-read report gets a local response with success false, so
     * only unread reports reach the server.
     */
    private Single<Boolean> ReadReportIfUpdate(String repid) {
        Report rep = null;
        // The loop does not stop at the first hit, so if listReports held two entries with the
        // same repid the later one would be used.
        for (Report report : listReports) {
            if (report.getRepid().equals(repid)) {
                rep = report;
            }
        }
        // Example: for a repid not yet loaded into listReports the result is true, so
        // checkAndSetReadReportIfUpdate with updateList true still sends EventUpdateListReports.
        if (rep == null) {
            return Single.just(true);
        } else {
            return Observable.just(rep)
                    .flatMapSingle(report -> {
                        Single<CEOBoardResponse> r;
                        if (!report.isRead()) {
                            r = Querys.createApi(user.getPassword(), user.getAddress()).readReport(new ReadReportBody(repid));
                        } else {
                            // A fabricated failure response makes the map below return false,
                            // which keeps the database untouched for reports already read.
                            CEOBoardResponse ceoboardResponse = new CEOBoardResponse();
                            ceoboardResponse.setSuccess(false);
                            r = Single.just(ceoboardResponse);
                        }
                        return r;
                    })
                    .subscribeOn(Schedulers.io())
                    .firstOrError()
                    .map(ceoBoardResponse -> {
                        boolean result = false;
                        // Only a successful server reply marks the report downloaded and calls
                        // setReadReport with false as its second argument.
                        if (ceoBoardResponse.success) {
                            databaseManager.setDownloadedReport(repid);
                            databaseManager.setReadReport(repid, false);
                            result = true;
                        }
                        return result;
                    });
        }
    }

    /**
     * Checks and claims the refresh slot in one step: when TIMEOUT has passed the timestamp is
     * reset to now, so a second call within five minutes returns false. Example: last update at 0
     * ms, call at 300,000 ms returns true; another call at 300,500 ms returns false.
     */
    public boolean isUpdateByTime(Modules item) {
        boolean result = false;
        if ((System.currentTimeMillis() - hashUpdateModules.get(item)) >= TIMEOUT) {
            hashUpdateModules.put(item, System.currentTimeMillis());
            result = true;
        }
        return result;
    }

    /**
     * Called after a successful server load so the next automatic refresh for this module waits a
     * full TIMEOUT.
     */
    public void setCurrentTimeModule(Modules item) {
        hashUpdateModules.put(item, System.currentTimeMillis());
    }

    public DatabaseManager getDatabase() {
        return databaseManager;
    }

    /**
     * Прочитан ли отчет или нет.
     *
     * @param repid
     * @return
     */
    public boolean isReadReport(String repid) {
        // Returns false for a null or empty id and for a report missing from the database, so
        // unknown reports are treated as unread.
        boolean res = false;
        if (repid != null && !repid.isEmpty()) {
            Report report = databaseManager.getReportById(repid);
            if (report != null) {
                res = report.isRead();
            }
        }
        return res;
    }

    /**
     * Receives the freshly reloaded list after each server load of reports; BehaviorRelay keeps
     * the latest list, which is what waitReportLoading waits on.
     */
    private BehaviorRelay<List<Report>> listReportsSubject;
    /**
     * Replaced, not edited, on each database reload; getReportsByFolder and ReadReportIfUpdate
     * read it, so they see whatever the last getReports call loaded.
     */
    private List<Report> listReports;
    /**
     * Linked reports per parent repid; loadLinkedReportFromServer falls back to this entry when
     * the server returns no supported reports.
     */
    private HashMap<String, List<Report>> mapLinkedReports;
    private List<Notification> listNotification;
    private List<Order> listOrder;
    private List<Task> listTask;
    /**
     * The latest PanelReportDetail per repid, passed to PanelDataLoader as the previous result and
     * to PanelDealLoader as the set of known panels.
     */
    private HashMap<String, PanelReportDetail> hashReportDetail;
    /**
     * Holds the Observable built by the most recent getPanelReportDetails call.
     */
    private Observable<PanelReportDetail> observablePanel;
    /**
     * Non-null while a people load is in flight, so concurrent upDataFromServer calls share it;
     * subscriberLocal resets it once the load emits, completes or fails.
     */
    private Observable<List<People>> loaderPeoples;
    private CompositeDisposable _subConnection;
    /**
     * Last refresh time per module in milliseconds, read and updated by isUpdateByTime and
     * setCurrentTimeModule.
     */
    private HashMap<Modules, Long> hashUpdateModules;

    /**
     * Сортировка сотрудников по имени и проставление первой буквы для заголовков списка
     */
    private List<People> parserLispPeople(List<People> list) {
        Collections.sort(list,
                (lhs, rhs) -> lhs.getName().compareToIgnoreCase(rhs.getName()));
        // The header for the previous person; starting with "" means the first person with a
        // non-empty letter always gets a header.
        String last = "";
        for (People c : list) {
            // Every person in the directory list is reset to non-favorite; favorites reach the UI
            // through listFavoritePeopleMemory instead.
            c.setFavorite(false);
            String current;
            // Only names longer than one character yield a letter; a null or one-character name
            // gets "" and so never starts a new header run.
            if (c.getName() != null && c.getName().length() > 1) {
                current = c.getName().substring(0, 1);
            } else {
                current = "";
            }
            if (last.equals(current) && !last.equals("")) {
                //последняя буква не меняется и не равна вот такая фигня "".equals("")
                //считаю что ее не должно быть если последняя буква не поменялась, то буква шаблонная
                c.setCharacter("");
            } else {
                c.setCharacter(current);
                last = current;
            }
        }
        return list;
    }

    /**
     * With allData the version sent is 0, asking for everything; otherwise the stored PEOPLES
     * version asks only for changes. Groups, divisions and people are saved and their deletions
     * applied, then the module time and new version are stored, and the result is mapped to false,
     * a value the callers ignore.
     */
    private Single<Boolean> getPeopleFromServer(boolean allData) {
        long timeStamp = 0;
        if (!allData) {
            timeStamp = databaseManager.getVersion(VersionType.PEOPLES.getId());
        }
        // Built with the Jackson converter, unlike most other calls in this class, which use the
        // default createApi overload.
        return Querys.createApi(user.getPassword(), user.getAddress(), JacksonConverterFactory.create())
                .getListUser(timeStamp)
                .doOnError(t -> Utils.logException(this, t))
                .doOnSuccess(ceoBoardRequest -> {
                    // Saves are skipped when a list is absent, while the delete lists are passed
                    // to the database as received.
                    if (ceoBoardRequest.getGroups() != null) {
                        databaseManager.saveListGroup(ceoBoardRequest.getGroups());
                    }
                    databaseManager.deleteListGroupByUUID(ceoBoardRequest.getGroups_to_delete());
                })
                .doOnSuccess(ceoBoardRequest -> {
                    if (ceoBoardRequest.getDivisions() != null) {
                        databaseManager.saveListDivision(ceoBoardRequest.getDivisions());
                    }
                    databaseManager.deleteListDivisionsByUUID(ceoBoardRequest.getDivisions_to_delete());
                })
                .doOnSuccess(ceoBoardRequest -> {
                    if (ceoBoardRequest.getPeople() != null) {
                        databaseManager.saveListPeople(ceoBoardRequest.getPeople());
                    }
                    databaseManager.deleteListPeopleByUUID(ceoBoardRequest.getPeople_to_delete());
                    // People deleted on the server are also removed from the current account's
                    // frequently used contacts so they stop appearing there.
                    MyApp.getApp()
                            .getAccountManager()
                            .getCurrentAccount()
                            .getFrequentlyUsedContactRepository()
                            .deleteContacts(ceoBoardRequest.getPeople_to_delete());
                })
                .doOnSuccess(ceoBoardRequest -> {
                    // The version is written after all saves and deletions, so if an earlier step
                    // throws, the old version stays and the next incremental request asks for the
                    // same changes again.
                    setCurrentTimeModule(DataManager.Modules.PEOPLES);
                    databaseManager.saveVersion(VersionType.PEOPLES.getId(), ceoBoardRequest.getVersion());
                })
                .map(strings -> false)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Fetches the favorites list, stores it with setFavorite and emits true; the caller in
     * upDataFromServer only uses it to sequence recalculateData after it.
     */
    private Single<Boolean> getFavoritesFromServer() {
        return Querys.createApi(user.getPassword(), user.getAddress())
                .getListFavorites()
                .map(ceoBoardRequest -> ceoBoardRequest.favorites)
                .doOnSuccess(f -> databaseManager.setFavorite(f))
                .doOnError(t -> Utils.logException(this, t))
                .map(strings -> true)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * defer postpones the database read until subscription, so it runs on the io scheduler; the
     * result is sorted and given header letters.
     */
    public Observable<List<People>> getPeopleFromDb() {
        return Observable.defer(() -> Observable.just(databaseManager.getListPeople()))
                .map(this::parserLispPeople)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Three cases: with an empty cache and an empty database it runs a full server load; with an
     * empty cache and a filled database it fills the cache from the database; with a filled cache
     * and TIMEOUT expired it emits favorites plus the cache and then a full server reload. The
     * database reads here happen on the calling thread before any subscription.
     */
    public Observable<List<People>> getListPeople() {
        // An empty list counts as not loaded, so a directory that once came back empty is re-read
        // on each call.
        if (!listPeopleMemory.hasValue() || listPeopleMemory.getValue().size() == 0) {
            List<People> listDB = databaseManager.getListPeople();
            if (listDB.isEmpty()) {
                return upDataFromServer(true)
                        .subscribeOn(Schedulers.io());
            } else {
                // Pushing into the subject lets the getCachedPeoples call at the end of the method
                // emit this list straight away.
                listPeopleMemory.onNext(parserLispPeople(listDB));
            }
        } else {
            // isUpdateByTime also resets the PEOPLES timestamp, so only one call per five minutes
            // takes this path.
            if (isUpdateByTime(Modules.PEOPLES)) {
                List<People> listAll = databaseManager.getListPeopleFavorite();
                // blockingGet returns at once here because this branch runs only when the subject
                // already holds a non-empty list.
                listAll.addAll(getCachedPeoples().blockingGet());
                // The first emission is the current favorites followed by the whole cached
                // directory, the same shape recalculateData emits when the server load finishes.
                return Observable.concat(Observable.just(listAll), upDataFromServer(true))
                        .subscribeOn(Schedulers.io());
            }
        }
        return getCachedPeoples()
                .toObservable()
                .subscribeOn(Schedulers.io());
    }

    /**
     * Emits true for each emitted list that contains someone other than the current user and false
     * when the list holds only the user or nobody; getListPeople can emit more than once.
     */
    public Observable<Boolean> containsPeopleSmb() {
        return getListPeople()
                .map(peoples -> {
                    for (People people : peoples) {
                        if (!people.getId().equals(user.getId())) {
                            return true;
                        }
                    }
                    return false;
                });
    }

    /**
     * The SMB configuration has no favorites, so it gets the plain directory; other configurations
     * get favorites in front.
     */
    public Observable<List<People>> getListPeopleFromDB() {
        if (MyApp.getApp().isSmbConfiguration()) {
            return getListPeople();
        } else {
            return getListPeopleFromDBWithFavorites();
        }
    }

    /**
     * combineLatest emits whenever either the favorites or the directory emits, putting favorites
     * first; the favorites subject is filled from the database on subscription so the combination
     * has a first value.
     */
    private Observable<List<People>> getListPeopleFromDBWithFavorites() {
        return Observable.combineLatest(
                getObservableFavoritePeoples()
                        .doOnSubscribe(disposable -> listFavoritePeopleMemory.onNext(databaseManager.getListPeopleFavorite())),
                getListPeople(),
                (favs, peoples) -> {
                    // A fresh list each time, so the combined result never mutates the favorites
                    // or directory lists it was built from.
                    List<People> all = new ArrayList<>(favs);
                    all.addAll(peoples);
                    return all;
                });
    }

    /**
     * Starts at most one people load at a time: the chain is built only when loaderPeoples is
     * null, is cached so every subscriber shares one run, and is subscribed here at once, so the
     * load starts even if the caller never subscribes.
     */
    public Observable<List<People>> upDataFromServer(boolean allData) {
        // Local observer that clears loaderPeoples on the first emission, completion or error and
        // announces the new directory with EventLoadPeoples.
        DisposableObserver<List<People>> subscriberLocal = new DisposableObserver<List<People>>() {
            @Override
            public void onError(Throwable e) {
                loaderPeoples = null;
            }

            @Override
            public void onComplete() {
                loaderPeoples = null;
            }

            @Override
            public void onNext(List<People> peoples) {
                loaderPeoples = null;
                getRxBusSingleton().send(new EventLoadPeoples());
            }
        };

        // When a load is already running, the same cached Observable is returned and the allData
        // argument of this call is not used.
        if (loaderPeoples == null) {
            Single<Boolean> single = getPeopleFromServer(allData)
                    .doOnError(t -> Utils.logException(this, t));
            // Outside SMB, favorites are fetched after the directory succeeds; if either request
            // fails, recalculateData is not reached and the error goes to subscribers.
            if (!MyApp.getApp().isSmbConfiguration()) {
                single = single.flatMap(new Function<Boolean, SingleSource<Boolean>>() {
                    @Override
                    public SingleSource<Boolean> apply(@io.reactivex.annotations.NonNull Boolean aBoolean) throws Exception {
                        return getFavoritesFromServer();
                    }
                });
            }
            // cache() replays the recalculated list to late subscribers and makes sure the server
            // requests run once even though both subscriberLocal and the caller subscribe.
            loaderPeoples = single
                    .flatMapObservable(new Function<Boolean, ObservableSource<List<People>>>() {
                        @Override
                        public ObservableSource<List<People>> apply(@io.reactivex.annotations.NonNull Boolean aBoolean) throws Exception {
                            return recalculateData();
                        }
                    })
                    .cache()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread());

        }
        // This subscription drives the request; the caller's own subscription shares the same run
        // through cache().
        loaderPeoples.subscribe(subscriberLocal);
        return loaderPeoples;
    }

    /**
     * Rebuilds every in-memory directory cache from the database in one pass and emits favorites
     * followed by the sorted directory, so subscribers and the subjects agree.
     */
    public Observable<List<People>> recalculateData() {
        return Observable.defer(() -> Observable.just(true))
                .flatMap((aBoolean1) -> {
                    List<People> list = databaseManager.getListPeople();
                    // The directory is pushed first so that getCachedPeoples().blockingGet() below
                    // returns this list immediately.
                    listPeopleMemory.onNext(parserLispPeople(list));
                    listFavoritePeopleMemory.onNext(databaseManager.getListPeopleFavorite());

                    List<People> peoples = new ArrayList<>();
                    List<People> listAll = databaseManager.getListPeopleFavorite();
                    listAll.addAll(getCachedPeoples().blockingGet());
                    // Groups and divisions are refreshed too, so the search methods that read
                    // getCachedGroups and getCachedDivisions see the same update.
                    listGroupMemory.onNext(databaseManager.getListGroup());
                    listDivisionMemory.onNext(databaseManager.getListDivision());
                    return Observable.just(listAll);
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * defer runs the lookup on subscription on a new thread; a null result makes Observable.just
     * throw, so subscribers get onError instead of an item.
     */
    public Observable<People> getPeopleById(String id) {
        return Observable.defer(() -> Observable.just(databaseManager.getPeopleByID(id)))
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<List<Group>> getListGroup() {
        return Observable.defer(() -> Observable.just(databaseManager.getListGroup()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<Group> getGroupPeopleById(String id){
        return Observable.defer(() -> Observable.just(databaseManager.getGroupPeopleById(id)))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<List<Division>> getListDivision() {
        return Observable.defer(() -> Observable.just(databaseManager.getListDivision()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Emits one list and completes; the ids are read when the subscription starts, not when the
     * method is called.
     */
    public Observable<List<People>> getPeopleByIds(Collection<String> ids) {
        return Observable.<List<People>>create(emitter -> {
            emitter.onNext(databaseManager.getPeoplesByIds(ids));
            emitter.onComplete();
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Routes by type: a group id, a division id, a single person id, or otherwise free text; every
     * branch gets the filter lowercased first, including the id lookups.
     */
    public Observable<List<People>> filterPeoples(String filterF, String type) {
        return Observable.defer(() -> Observable.just(true))
                .flatMap(new Function<Boolean, ObservableSource<List<People>>>() {
                    @Override
                    public ObservableSource<List<People>> apply(@io.reactivex.annotations.NonNull Boolean aBoolean) throws Exception {
                        Observable<List<People>> list;
                        String filter = filterF.toLowerCase();
                        // The type check uses ==, so it matches only when the caller passes these
                        // constants themselves or an equal interned literal.
                        if (type == Group.ID_GROUP) {
                            list = getPeoplesByGroup(filter);
                        } else if (type == Division.ID_DIVISION) {
                            list = getPeoplesByDivision(filter);
                        } else if (type == People.ID_PEOPLE) {
                            // A missing person yields an empty list rather than an error, and the
                            // one-element list still goes through parserLispPeople for sorting and
                            // its header letter.
                            People people = databaseManager.getPeopleByID(filter);
                            List<People> filteredList = new ArrayList<>();
                            if (people != null) { //на всякий случай проверяю
                                filteredList.add(people);
                            }
                            list = Observable.just(filteredList).map(peoples -> parserLispPeople(peoples));
                        } else {
                            // Free text goes through the word-by-word search over the cached
                            // directory.
                            list = searchPeopleByString(filter).toObservable();
                        }
                        return list;
                    }
                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Builds suggestion sections, each led by a title row holding the section's item count: people
     * only in the SMB configuration, otherwise people and groups, or people, divisions and groups
     * when onlyPeopleAndGroups is false.
     */
    public Single<List<List<ContactSearchResult>>> getSuggestionsBySearchText(String searchText, boolean onlyPeopleAndGroups) {
        final Single<List<ContactSearchResult>> pepoleSingle = MyApp.getApp().getDataManager().getPeopleSuggestionsBySearchString(searchText)
                .map(peopleList -> {
                    List<ContactSearchResult> searchItemList = new ArrayList<>();
                    // The title row gets a random UUID as its id so it never collides with a real
                    // person, group or division id.
                    searchItemList.add(new ContactSearchResult(UUID.randomUUID().toString(), "Сотрудники", ContactSearchResult.TYPE_TITLE, peopleList.size()));
                    for (People people : peopleList) {
                        searchItemList.add(new ContactSearchResult(people.getId(), people.getName(), people.getPosition(), ContactSearchResult.TYPE_ITEM, People.ID_PEOPLE, people.getPhoto()));
                    }
                    return searchItemList;
                });
        Single result;
        if (MyApp.getApp().isSmbConfiguration()) {
            // toObservable().toList() wraps the single people section in a one-element list so
            // every branch returns the same list-of-sections shape.
            result = pepoleSingle.toObservable().toList().subscribeOn(Schedulers.io());
        } else {
            final Single<List<ContactSearchResult>> groupSingle = MyApp.getApp().getDataManager().searchGroupByString(searchText)
                    .map(groups -> {
                        List<ContactSearchResult> searchItemList = new ArrayList<>();
                        searchItemList.add(new ContactSearchResult(UUID.randomUUID().toString(), "Группы", ContactSearchResult.TYPE_TITLE, groups.size()));
                        for (Group group : groups) {
                            searchItemList.add(new ContactSearchResult(group.getId(), group.getTitle(), null, ContactSearchResult.TYPE_ITEM, Group.ID_GROUP));
                        }
                        return searchItemList;
                    });
            if (onlyPeopleAndGroups) {
                // Single.merge emits each section when its search succeeds, and toList gathers
                // them in that emission order.
                result = Single.merge(pepoleSingle, groupSingle).toList().subscribeOn(Schedulers.io());
            } else {
                final Single<List<ContactSearchResult>> divisionSingle = MyApp.getApp().getDataManager().searchDivisionByString(searchText)
                        .map(divisions -> {
                            List<ContactSearchResult> searchItemList = new ArrayList<>();
                            searchItemList.add(new ContactSearchResult(UUID.randomUUID().toString(), "Подразделения", ContactSearchResult.TYPE_TITLE, divisions.size()));
                            for (Division division : divisions) {
                                searchItemList.add(new ContactSearchResult(division.getId(), division.getTitle(), division.getDescription(), ContactSearchResult.TYPE_ITEM, Division.ID_DIVISION));
                            }
                            return searchItemList;
                        });
                result = Single.merge(pepoleSingle, divisionSingle, groupSingle).toList().subscribeOn(Schedulers.io());
            }
        }
        return result;
    }

    // вытаскиваем список людей подходящих под поисковую строку
    private Single<List<People>> getPeopleSuggestionsBySearchString(String searchString) {
        return searchPeopleByString(searchString);
    }


    /**
     * Splits the text on single spaces, finds for each word the people whose name, position or any
     * contact contains it, and keeps only people found for every word. A null or empty string
     * gives an empty list without touching the cache.
     */
    private Single<List<People>> searchPeopleByString(String string) {
        if (string != null && !string.isEmpty()) {
            // An empty token from consecutive spaces matches every person with a name, so it does
            // not narrow the result.
            return Observable.fromArray(string.split(" "))
                    .flatMapSingle(new Function<String, Single<List<People>>>() {
                        @Override
                        public Single<List<People>> apply(@io.reactivex.annotations.NonNull String str) throws Exception {
                            // distinct drops a person matched by more than one of the three
                            // searches for the same word, based on People equality.
                            return Observable.merge(
                                    searchByName(str),
                                    searchByPosition(str),
                                    searchByContacts(str))
                                    .distinct()
                                    .toList();
                        }
                    })
                    .toList()
                    .map(new Function<List<List<People>>, List<People>>() {
                        @Override
                        public List<People> apply(@io.reactivex.annotations.NonNull List<List<People>> listList) throws Exception {
                            List<People> MainList = listList.get(0); // оставляем только тех, кто найден по каждому слову
                            if (listList.size() > 1) {
                                for (int i = 1; i < listList.size(); i++) {
                                    // Intersects the per-word results into the first list.
                                    // Example: "anna sales" finds {A, B} for "anna" and {B, C} for
                                    // "sales", leaving {B}; because flatMapSingle may deliver the
                                    // word lists in any order, intersection is used since its
                                    // result does not depend on order.
                                    MainList.retainAll(listList.get(i));
                                }
                            }
                            return MainList;
                        }
                    })
                    .map(peopleList -> parserLispPeople(peopleList))
                    .subscribeOn(Schedulers.io());
        } else {
            return Single.create(subscriber -> subscriber.onSuccess(new ArrayList<>()));
        }
    }

    /**
     * Scans the cached directory; like the other cached searches it waits until the people subject
     * has a value.
     */
    private Observable<People> searchByName(String str) {
        String searchName = str.toLowerCase();
        return getCachedPeoples()
                .flatMapObservable(Observable::fromIterable)
                .filter(people -> people.getName() != null && people.getName().toLowerCase().contains(searchName))
                .subscribeOn(Schedulers.io());
    }

    private Observable<People> searchByPosition(String str) {
        String searchText = str.toLowerCase();
        return getCachedPeoples()
                .flatMapObservable(Observable::fromIterable)
                .filter(c -> c.getPosition() != null && c.getPosition().toLowerCase().contains(searchText))
                .subscribeOn(Schedulers.io());

    }

    /**
     * A person matches when any contact value contains the term, ignoring case; people with no
     * contact list never match.
     */
    private Observable<People> searchByContacts(String str) {
        String finalStr = str.toLowerCase();
        return getCachedPeoples()
                .flatMapObservable(Observable::fromIterable)
                .filter(people -> {
                    boolean result = false;
                    List<Contacts> listContacts = people.getContacts();
                    if (listContacts != null) {
                        for (Contacts contact : listContacts) {
                            if (contact.getValue() != null && contact.getValue().toLowerCase().contains(finalStr)) {
                                result = true;
                                break;
                            }
                        }
                        return result;
                    } else {
                        return result;
                    }
                })
                .subscribeOn(Schedulers.io());

    }

    /**
     * Matches a division when its lowercased title or description contains the lowercased text;
     * null or empty text gives an empty list at once.
     */
    private Single<List<Division>> searchDivisionByString(String searchString) {
        if (searchString != null && !searchString.isEmpty()) {
            String finalSearchString = searchString.toLowerCase();
            return getCachedDivisions()
                    .flatMapObservable(new Function<List<Division>, ObservableSource<Division>>() {
                        @Override
                        public ObservableSource<Division> apply(@io.reactivex.annotations.NonNull List<Division> divisions) throws Exception {
                            return Observable.fromIterable(divisions);
                        }
                    })
                    .filter(division -> {
                        return division.getTitle().toLowerCase().contains(finalSearchString) ||
                                division.getDescription().toLowerCase().contains(finalSearchString);
                    })
                    .subscribeOn(Schedulers.io())
                    .toList();
        } else {
            return Single.create(subscriber -> subscriber.onSuccess(new ArrayList<Division>()));
        }
    }

    /**
     * Matches groups by title only, ignoring case, over the cached groups from recalculateData.
     */
    private Single<List<Group>> searchGroupByString(String searchString) {
        if (searchString != null && !searchString.isEmpty()) {
            String finalSearchString = searchString.toLowerCase();
            return getCachedGroups()
                    .flatMapObservable(new Function<List<Group>, ObservableSource<Group>>() {
                        @Override
                        public ObservableSource<Group> apply(@io.reactivex.annotations.NonNull List<Group> groups) throws Exception {
                            return Observable.fromIterable(groups);
                        }
                    })
                    .filter(group -> group.getTitle().toLowerCase().contains(finalSearchString))
                    .subscribeOn(Schedulers.io())
                    .toList();
        } else {
            return Single.create(subscriber -> subscriber.onSuccess(new ArrayList<Group>()));
        }
    }

    /**
     * Reads divisions straight from the database at subscription; the title is lowercased but the
     * filter is compared as given, so callers pass lowercase text to get case-insensitive
     * matching.
     */
    public Observable<List<Division>> filterDivision(String filter) {
        return Observable.defer(() -> Observable.just(databaseManager.getListDivision()))
                .map(list -> {
                    final List<Division> filteredModelList = new ArrayList<>();
                    for (Division c : list) {
                        final String text = c.getTitle().toLowerCase();
                        if (text.contains(filter)) {
                            filteredModelList.add(c);
                        }
                    }
                    return filteredModelList;
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());

    }

    /**
     * Same rule as filterDivision: titles are lowercased, the filter is not.
     */
    public Observable<List<Group>> filterGroup(String filter) {
        return Observable.defer(() -> Observable.just(databaseManager.getListGroup()))
                .map(list -> {
                    final List<Group> filteredModelList = new ArrayList<>();
                    for (Group c : list) {
                        final String text = c.getTitle().toLowerCase();
                        if (text.contains(filter)) {
                            filteredModelList.add(c);
                        }
                    }
                    return filteredModelList;
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());

    }

    /**
     * Sends the person's current isFavorite value as the desired state; only a success reply saves
     * the person and pushes the new favorites list, which refreshes every combineLatest subscriber
     * of getListPeopleFromDBWithFavorites. A failure reply emits false and stores nothing.
     */
    public Single<Boolean> exchangeFavorite(People peopleInfo) {
        return Querys.createApi(user.getPassword(), user.getAddress())
                .setFavorite(new PostFavorite(peopleInfo.getId(), peopleInfo.isFavorite()))
                .map(ceoBoardRequest -> ceoBoardRequest.success)
                .doOnSuccess(success -> {
                    if (success) {
                        databaseManager.savePeople(peopleInfo);
                        listFavoritePeopleMemory.onNext(databaseManager.getListPeopleFavorite());
                    }
                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Members of one group, sorted and marked with header letters like the main directory.
     */
    public Observable<List<People>> getPeoplesByGroup(String id) {
        return Observable.defer(() -> Observable.just(databaseManager.getPeoplesByGroup(id)))
                .map(this::parserLispPeople)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<List<People>> getPeoplesByDivision(String id) {
        return Observable.defer(() -> Observable.just(databaseManager.getPeoplesByDivision(id)))
                .map(this::parserLispPeople)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Waits for a report list in the relay, with a limit of 40 seconds, then checks the in-memory
     * listReports for repid. Because BehaviorRelay replays its latest value, after any server load
     * this resolves at once; before one, it ends with a TimeoutException if none arrives in time.
     */
    public Single<Boolean> waitReportLoading(String repid) {
        return listReportsSubject
                .firstOrError()
                .timeout(40, TimeUnit.SECONDS)
                .map(reports -> {
                    for (Report report : listReports) {
                        if (report.getRepid().equals(repid)) {
                            return true;
                        }
                    }
                    return false;
                });
    }

    /**
     * Emits true without network work when repid is in memory or in the database; otherwise it
     * forces a full report reload and emits true after its last item, whether or not the report
     * turned up.
     */
    public Single<Boolean> updateReportsIfNeeded(String repid) {
        return Single.
                <Boolean>create(e -> {
                    for (Report report : listReports) {
                        if (report.getRepid().equals(repid)) {
                            e.onSuccess(true);
                            return;
                        }
                    }
                    // Checks the report table directly through the DAO, so reports that are saved
                    // but not yet loaded into listReports count as present.
                    e.onSuccess(databaseManager.getDatabaseHelper().getReportDao().idExists(repid));
                })
                .flatMap(reportExists -> {
                    if (reportExists) {
                        return Single.just(reportExists);
                    } else {
                        return getReports(true).lastOrError().map(reportEntityData -> true);
                    }
                });
    }

    /**
     * Reloads listReports from the database on each subscription. With cached reports and no
     * forced update it emits them followed by either a server load (once per TIMEOUT) or a false
     * marker; otherwise it goes to the server directly. Boolean EntityData values act as loading
     * markers around the data.
     */
    public Observable<EntityData<Report>> getReports(boolean isUpdate) {
        return Observable.defer(() -> Observable.just(true))
                .flatMap(new Function<Boolean, ObservableSource<EntityData<Report>>>() {
                    @Override
                    public ObservableSource<EntityData<Report>> apply(@io.reactivex.annotations.NonNull Boolean aBoolean) throws Exception {
                        listReports = databaseManager.getReports();
                        //обработка прочтения папки и размера папки
                        SolutionRecursion.solutionSizeInFolder(listReports);
                        SolutionRecursion.solutionReadReportInFolder(listReports);

                        Observable<EntityData<Report>> resultObservable;
                        // An empty or missing local list always goes to the server, whatever
                        // isUpdate says.
                        if (listReports != null && listReports.size() != 0 && !isUpdate) {
                            if (isUpdateByTime(DataManager.Modules.REPORTS)) {//проверка на таймаут времени обновления
                                resultObservable = Observable.concat(
                                        Observable.just(new EntityData<>(listReports)),
                                        loadReportFromServer(false));
                            } else {
                                // Without a refresh, a false marker still follows the list, so
                                // subscribers that hide a progress indicator on false still do so.
                                resultObservable = Observable.concat(
                                        Observable.just(new EntityData<>(listReports)),
                                        Observable.just(new EntityData<Report>(false)));
                            }
                        } else {
                            resultObservable = loadReportFromServer(isUpdate);
                        }
                        return resultObservable;
                    }
                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    //начальная загрузка отчетов
    public Single<EntityData<Report>> getReports() {
        // Loads reports for the first screen: the database list when it has any, otherwise a
        // server load with update set, so the result is saved even if it is empty.
        return Single.just(true)
                .flatMap(aBoolean -> {
                    listReports = databaseManager.getReports();
                    //обработка прочтения папки и размера папки
                    SolutionRecursion.solutionSizeInFolder(listReports);
                    SolutionRecursion.solutionReadReportInFolder(listReports);

                    Single<EntityData<Report>> resultObservable;
                    if (listReports != null && listReports.size() != 0) {
                        resultObservable = Single.just(new EntityData<>(listReports));
                    } else {
                        resultObservable = loadReportFromServerWrapper(true);
                    }
                    return resultObservable;
                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }


    /**
     * Метод получения репортов лежащих в папке idFolder
     *
     * @param idFolder идентификатор папки
     */
    public Observable<EntityData<Report>> getReportsByFolder(String idFolder) {
        // Filters the in-memory listReports, which is filled by getReports, so it returns nothing
        // before a report load. Results are sorted by title, ignoring case, and followed by a
        // false marker.
        return Observable.defer(() -> Observable.fromIterable(listReports))
                .filter(report -> report.getParent().equals(idFolder))
                .toList()
                .map(reports -> {
                    Collections.sort(reports,
                            (lhs, rhs) -> lhs.getTitle().compareToIgnoreCase(rhs.getTitle()));
                    return reports;
                })
                .flatMapObservable(new Function<List<Report>, ObservableSource<? extends EntityData<Report>>>() {
                    @Override
                    public ObservableSource<? extends EntityData<Report>> apply(@io.reactivex.annotations.NonNull List<Report> reports) throws Exception {
                        return Observable.concat(
                                Observable.just(new EntityData<>(reports)),
                                Observable.just(new EntityData<>(false)));
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());

    }

    /**
     * Fetches report changes since the stored REPORTS version, applies deletions, keeps only
     * supported report types, marks folders read, then saves and reloads the list when there is
     * something to save or update is set.
     */
    private Single<EntityData<Report>> loadReportFromServerWrapper(boolean update) {

        // Only changes since the stored REPORTS version are requested. Deletions are applied
        // and the reports saved before the version is stored.
        long timeStamp = databaseManager.getVersion(VersionType.REPORTS.getId());
        // A one-element array lets the version read in one lambda be used in a later one, since
        // captured local variables must be effectively final.
        final long[] newVersion = new long[1];

        return Querys.createApi(user.getPassword(), user.getAddress())
                .getReports(timeStamp)
                .doOnSuccess(r -> databaseManager.removeItemReports(r.reports_to_delete))
                .map(response -> {
                    newVersion[0] = response.version;
                    return response.reports;
                })
                .flatMapObservable(Observable::fromIterable)
                .filter(report -> ReportType.SUPPORTED_REPORT_TYPES.contains(report.getType()))
                .map(report -> {
                    if (report.getType() == ReportType.FOLDER) {
                        // флаг прочтения репорта для видимости папки
                        report.setRead(true);
                    }
                    return report;
                })
                .toList()
                .map(reports -> {
                    final List<Report> listReports;
                    // If no supported reports came back and update is false, no report is saved. The
                    // current in-memory list is returned and the timestamp is not refreshed.
                    if ((reports.size() > 0) || (update)) {
                        databaseManager.saveReports(reports);
                        setCurrentTimeModule(DataManager.Modules.REPORTS);
                        this.listReports = databaseManager.getReports();
                        SolutionRecursion.solutionSizeInFolder(this.listReports);
                        SolutionRecursion.solutionReadReportInFolder(this.listReports);
                        // Publishing the reloaded list wakes up any waitReportLoading that is
                        // waiting.
                        listReportsSubject.accept(this.listReports);

                        // Uses the field directly; it was created by the constructor's
                        // getRxBusSingleton call.
                        rxBus.send(new EventEntityCountCheck());

                        // The local variable shadows the field; both now point to the same freshly
                        // loaded list.
                        listReports = this.listReports;
                    } else {
                        listReports = this.listReports;
                    }
                    // The version is stored in both branches, so an incremental reply with no
                    // supported reports still moves the version forward.
                    databaseManager.saveVersion(VersionType.REPORTS.getId(), newVersion[0]);
                    return listReports;
                })
                .map(EntityData::new)
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Wraps the server load in a true marker before and a false marker after, matching the
     * loading-marker pattern of getReports and getNotifications.
     */
    private Observable<EntityData<Report>> loadReportFromServer(boolean isUpdate) {
        return Observable.concat(
                Observable.just(new EntityData<>(true)),
                loadReportFromServerWrapper(isUpdate).toObservable(),
                Observable.just(new EntityData<>(false)));
    }

    /**
     * Emits up to two lists: the linked reports stored in the database, then the server's. Each
     * list is processed for folder size and read state and cached in mapLinkedReports.
     */
    public Observable<List<Report>> getLinkedReports(String repid) {
        return Single
                .concat(
                        databaseManager.getLinkedReports(repid)
                                .map(list -> {
                                    //обработка прочтения папки и размера папки
                                    SolutionRecursion.solutionSizeInFolder(list);
                                    SolutionRecursion.solutionReadReportInFolder(list);
                                    mapLinkedReports.put(repid, list);
                                    return list;
                                }),
                        loadLinkedReportFromServer(repid))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .toObservable();
    }

    public HashMap<String, List<Report>> getMapLinkedReports() {
        return mapLinkedReports;
    }

    /**
     * A non-empty server reply is saved and read back from the database so both emissions of
     * getLinkedReports come from the same source; an empty reply returns the entry cached by the
     * database step that concat runs first.
     */
    private Single<List<Report>> loadLinkedReportFromServer(String repid) {
        return Querys.createApi(user.getPassword(), user.getAddress())
                .getLinkedReports(repid)
                .map(LinkedReportsResponse::getReports)
                .flatMapObservable(Observable::fromIterable)
                .filter(report -> ReportType.SUPPORTED_REPORT_TYPES.contains(report.getType()))
                .map(report -> {
                    if (report.getType() == ReportType.FOLDER) {
                        // флаг прочтения репорта для видимости папки
                        report.setRead(true);
                    }
                    return report;
                })
                .toList()
                .map(reports -> {
                    List<Report> list;
                    if (!reports.isEmpty()) {
                        databaseManager.saveLinkedReports(repid, reports);
                        list = databaseManager.getLinkedReports(repid).blockingGet();
                        //обработка прочтения папки и размера папки
                        SolutionRecursion.solutionSizeInFolder(list);
                        SolutionRecursion.solutionReadReportInFolder(list);
                        mapLinkedReports.put(repid, list);
                    } else {
                        list = mapLinkedReports.get(repid);
                    }
                    return list;
                }).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * No subscribeOn is applied, so the lookup runs on the subscribing thread; a null report makes
     * Observable.just throw and the subscriber gets onError.
     */
    public Observable<Report> getReport(String repid) {
        return Observable.defer(() -> Observable.just(databaseManager.getReportById(repid)))
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * With forceLoad, a report lookup follows every emission of the forced reload. Example:
     * getReports(true) emits a true marker, the list and a false marker, so three Report items are
     * emitted.
     */
    public Observable<Report> getReport(String repid, boolean forceLoad) {
        if (forceLoad) {
            return getReports(true)
                    .flatMap(reports -> getReport(repid));
        } else {
            return getReport(repid);
        }
    }

    /**
     * Получить отчет из базы и его детали
     *
     * @param repid
     * @return
     */
    public Single<Report> getReportToOpen(String repid) {
        // Ensures the report list exists (database, or server when empty) before reading the
        // single report, and turns the result into a Single.
        return getReports()
                .flatMap(reports -> getReport(repid)
                        .firstOrError());
    }

    /**
     * Sends the report's current read flag to the server; a false reply is turned into an
     * exception, which the doOnError step answers by inverting report's in-memory read flag.
     * Results are delivered on the computation scheduler, not the main thread.
     */
    public Single<Boolean> readReport(Report report) {
        return Querys.createApi(user.getPassword(), user.getAddress())
                .readReport(new ReadReportBody(report.getRepid(), report.isRead()))
                .map(ceoBoardResponse -> ceoBoardResponse.success)
                .doOnSuccess(success -> {
                    // Throwing inside doOnSuccess turns a false reply into an error, so the
                    // database is only updated after a confirmed success.
                    if (!success) {
                        throw new Exception();
                    }
                    databaseManager.setReadReport(report.getRepid(), true);
                })
                .doOnError(t -> report.setRead(!report.isRead()))
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.computation());
    }

    public Observable<KpiReportDetail> getKpiReportDetail(String repid) {
        return getKpiReportDetail(repid, true);
    }

    /**
     * updateList is forwarded to KpiDetailLoader; downloadReportByType passes false, while the
     * public overload passes true.
     */
    private Observable<KpiReportDetail> getKpiReportDetail(String repid, boolean updateList) {
        return Observable.create(new KpiDetailLoader(repid, this, updateList))
                .onErrorResumeNext(throwable -> {
                    Utils.logException(this, throwable);
                    return Observable.concat(
                            Observable.just(new KpiReportDetail()).delay(1000L, TimeUnit.MILLISECONDS),
                            Observable.error(throwable)).lastOrError().toObservable();
                })
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<DashboardReportDetail> getDashboardReportDetail(String repid, boolean forceLoad, boolean onlyFromDb) {
        return getDashboardReportDetail(repid, forceLoad, onlyFromDb, true);
    }
    private Observable<DashboardReportDetail> getDashboardReportDetail(String repid, boolean forceLoad, boolean onlyFromDb, boolean updateList) {
        // materialize turns items and terminal events into plain notifications before the thread
        // switch, so an error cannot overtake items still queued in observeOn; dematerialize
        // restores them on the main thread.
        return Observable.create(new DashboardDetailLoader(repid, forceLoad, this, onlyFromDb, updateList))
                .materialize()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .dematerialize();
    }

    /**
     * Passing null as the chapter loads sections from every chapter of the report.
     */
    public List<KpiSection> loadKpiSectionsFromDatabase(String repid) throws SQLException {
        return loadKpiSectionsFromDatabase(repid, null);
    }

    /**
     * Builds each supported KPI section of a report with its points, series and values, aligning
     * each series' values to the points by index and filling missing positions with NaN. Example:
     * point indexes 0, 1, 2 and stored value indexes 0, 2 produce values v0, NaN, v2; stored
     * values whose index has no point are dropped.
     */
    public List<KpiSection> loadKpiSectionsFromDatabase(String repid, String chapterId) throws SQLException {
        DatabaseHelper databaseHelper = MyApp.getApp().getDataManager().getDatabase().getDatabaseHelper();
        Where<KpiSection, String> kpiSectionsRequest = databaseHelper.getKpiSectionDao().queryBuilder().where()
                .eq("repid", repid)
                .and()
                .in("type", KpiSection.SUPPORTED_TYPES);
        // The chapter filter is added only when given, narrowing the same query.
        if (chapterId != null) {
            kpiSectionsRequest.and().eq("chapterId", chapterId);
        }
        List<KpiSection> sections = kpiSectionsRequest.query();
        if (sections != null) {
            for (KpiSection section : sections) {
                final List<KpiPoint> points = databaseHelper.getKpiPointDao().queryBuilder().where()
                        .eq("repid", repid)
                        .and()
                        .eq("sectionId", section.getId())
                        .query();
                section.setPoints(points);
                final String[] pointIds = new String[points.size()];
                for (int i = 0; i < points.size(); i++) {
                    pointIds[i] = points.get(i).getId();
                }
                List<KpiSeries> seriesList = databaseHelper.getKpiSeriesDao().queryBuilder().where()
                        .eq("repid", repid)
                        .and()
                        .eq("sectionId", section.getId())
                        .query();
                for (KpiSeries series : seriesList) {
                    // Values are read by section and series, sorted by index ascending.
                    List<KpiValue> values = databaseHelper.getKpiValueDao().queryBuilder()
                            .orderBy("index", true)
                            .where()
                            .eq("sectionId", section.getId())
                            .and()
                            .eq("seriesId", series.getId())
                            .query();
                    List<KpiValue> handledValues = new ArrayList<>();
                    for (KpiPoint point : points) {
                        KpiValue valueForIndex = null;
                        // Takes the first value with the point's index; removing it after use
                        // means a second point with the same index takes the next matching value
                        // instead of reusing it.
                        for (KpiValue valueToTest : values) {
                            if (valueToTest.getIndex() == point.getIndex()) {
                                valueForIndex = valueToTest;
                                break;
                            }
                        }
                        if (valueForIndex != null) {
                            handledValues.add(valueForIndex);
                            values.remove(valueForIndex);
                        } else {
                            KpiValue value = new KpiValue();
                            value.setIndex(point.getIndex());
                            value.setValue(Double.NaN);
                            handledValues.add(value);
                        }
                    }
                    // Replaces the raw values with the aligned list, so each series has exactly as
                    // many values as the section has points.
                    values = handledValues;
                    series.setValues(values);
                }
                section.setSeriesList(seriesList);
            }
        }
        return sections;
    }

    public Observable<PanelReportDetail> getPanelReportDetails(String repid, boolean update) {
        return getPanelReportDetails(repid, update, true);
    }

    private Observable<PanelReportDetail> getPanelReportDetails(String repid, boolean update, boolean updateList) {
        // defer builds the PanelDataLoader only at subscription, so it receives the latest stored
        // detail for repid and the cached directory at that moment; the blockingGet waits if the
        // people cache has no value yet.
        observablePanel = Observable.defer(() ->
                Observable.create(new PanelDataLoader(repid, update, this, hashReportDetail.get(repid), getCachedPeoples().blockingGet(), updateList))
        ).onErrorResumeNext(throwable -> {
            Utils.logException(this, throwable);
            return Observable.concat(
                    Observable.just(new PanelReportDetail(new ReportDetail())).delay(1000L, TimeUnit.MILLISECONDS),
                    Observable.error(throwable)).lastOrError().toObservable();
        }).doOnNext(repDetail -> {
            // Stores each emitted detail as the latest for repid, which the next panel load and
            // getPanelDeal read.
            PanelReportDetail detail = hashReportDetail.put(repid, repDetail);
        })
                .cache()
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread());

        return observablePanel;
    }

    private Observable<RatingReportDetail> getRatingReportDetail(String repid) {
        return getRatingReportDetail(repid, true);
    }

    /**
     * An empty detail list is turned into an error with the message "report is not published";
     * otherwise each chart detail is saved, the report is marked downloaded, and
     * EventUpdateListReports is sent per detail when updateList is set.
     */
    private Observable<RatingReportDetail> getRatingReportDetail(String repid, boolean updateList) {

        return Querys.createApi(user.getPassword(), user.getAddress())
                .getRatingReportDetail(repid)
                .flatMap(ratingDetailApiResponse -> ratingDetailApiResponse.detailList.size() == 0 ?
                        Single.error(new Throwable("Отчет не опубликован")) :
                        Single.just(ratingDetailApiResponse))
                .flatMapObservable(ratingDetailApiResponse -> Observable.fromIterable(ratingDetailApiResponse.detailList))
                .doOnNext(r -> databaseManager.saveRating(r, repid))
                .doOnNext(r -> {
                    databaseManager.setDownloadedReport(repid);
                    if (updateList) {
                        getRxBusSingleton().send(new EventUpdateListReports());
                    }
                });
    }

    /**
     * Sets the report's downloaded flag for each emission of the type-specific loader and pairs
     * every emitted value with the report.
     */
    public Observable<Pair<Object, Report>> downloadReport(Report report) {
        return downloadReportByType(report)
                .doOnNext(response -> report.setDownloaded(true))
                .map(response -> new Pair<>(response, report));
    }

    /**
     * flatMap subscribes to all downloads at once, so pairs from different reports may arrive
     * interleaved.
     */
    public Observable<Pair<Object, Report>> downloadReports(List<Report> reports) {
        return Observable.fromIterable(reports)
                .flatMap(this::downloadReport);
    }

    /**
     * Dashboard, KPI, panel and rating reports are downloaded without sending list-update events;
     * every other type emits a single true.
     */
    private Observable downloadReportByType(Report report) {
        if (report.getType() == ReportType.DASHBOARD) {
            return getDashboardReportDetail(report.getRepid(), true, false, false);
        } else if (report.getType() == ReportType.KPI) {
            return getKpiReportDetail(report.getRepid(), false);
        } else if (report.getType() == ReportType.PANEL) {
            return getPanelReportDetails(report.getRepid(), true, false);
        } else if (report.getType() == ReportType.RATING) {
            return getRatingReportDetail(report.getRepid(), false);
        } else {
            return Observable.just(true);
        }
    }

    public Observable<RatingReportDetail> getRatingFromBDOrServer(String repid, boolean update) {
        // The database read inside Observable.just runs when this method is called, on the
        // caller's thread. concat then tries the server and, only after that finishes without
        // error, marks the report read; the filter drops any detail with no chapters.
        return Observable.concat(
                Observable.just(databaseManager.getRatingChartByRepid(repid)),
                getRatingReportDetail(repid),
                checkAndSetReadReportIfUpdate(repid, true).flatMapObservable(ceoBoardResponse -> Observable.just(new RatingReportDetail())))
                .filter(r -> r.getChapters().size() > 0)
                .onErrorResumeNext(throwable -> {
                    Utils.logException(this, throwable);
                    return Observable.concat(
                            Observable.just(new RatingReportDetail()).delay(1000L, TimeUnit.MILLISECONDS),
                            Observable.error(throwable)).lastOrError().toObservable();
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * The database read happens at call time, not at subscription, so subscribeOn does not move it
     * off the caller's thread.
     */
    public Observable<RatingReportDetail> getRatingFromBD(String repid) {
        return Observable.just(databaseManager.getRatingChartByRepid(repid))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Builds search history items for divisions, groups and people, but only once the people cache
     * holds a non-empty list; before that it emits an empty list. Results are delivered on the io
     * scheduler, not the main thread.
     */
    public Observable<List<SearchItem>> additionallyHistory() {

        // The list is created once per call and filled at subscription.
        final List<SearchItem> listItem = new ArrayList<>();
        return Observable.defer(() -> Observable.just(listItem))
                .map(searchItems -> {
                    if (listPeopleMemory.hasValue() && listPeopleMemory.getValue().size() != 0) {
                        final List<Division> list = databaseManager.getListDivision();
                        if (list != null) {
                            for (Division c : list) {
                                searchItems.add(new SearchItem(c.getTitle(), Division.ID_DIVISION, c.getId()));
                            }
                        }
                        final List<Group> listDiv = databaseManager.getListGroup();
                        if (listDiv != null) {
                            for (Group c : listDiv) {
                                searchItems.add(new SearchItem(c.getTitle(), Group.ID_GROUP, c.getId()));
                            }
                        }

                        if (listPeopleMemory.hasValue()) {
                            for (People c : listPeopleMemory.getValue()) {
                                searchItems.add(new SearchItem(c.getName(), People.ID_PEOPLE, c.getId()));
                            }
                        }
                    }
                    return searchItems;
                })
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io());
    }

    /**
     * Passes every stored panel detail so the loader can look for the deal among them as well as
     * in the database.
     */
    public Observable<PanelDeal> getPanelDeal(String id) {
        return Observable.create(new PanelDealLoader(getDatabase(), id, hashReportDetail.values()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<List<PanelDeal>> getPanelDealsByRepId(String repId) {
        return Observable.create((ObservableOnSubscribe<List<PanelDeal>>) subscriber -> {
            subscriber.onNext(getDatabase().getDealsByRepId(repId));
            subscriber.onComplete();
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }


    public String getNameOffice(String id) {
        return databaseManager.getNameOffice(id);
    }

    /**
     * Starts signing out all users without waiting for the result, which is only logged, cancels
     * the sync job by its tag and emits true right away.
     */
    public Observable<Boolean> clearData() {
        return Observable.<Boolean>create(emitter -> {
            MyApp.getApp().getAccountManager().signOutAllUsers()
                    .subscribe(
                            success -> Timber.i("Logged out"),
                            throwable -> Utils.logException(this, throwable));
            if (firebaseJobDispatcher != null) {
                firebaseJobDispatcher.cancel("sync task");
            }
            emitter.onNext(true);
            emitter.onComplete();
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * The database list is read when the method is called, then the server result follows; the
     * update argument does not change this order.
     */
    public Observable<List<NotificationGroup>> getNotificationGroups(boolean update) {
        return Observable.concat(Observable.just(databaseManager.getListNotificationGroups()),
                getNotificationGroupsFromServer().toObservable())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Fetches notification groups changed since the stored version, saves them and the new
     * version, then emits the full list read back from the database. Any failure is logged and
     * replaced by the current database list, so this Single does not fail because of the request.
     */
    public Single<List<NotificationGroup>> getNotificationGroupsFromServer() {
        long timeStamp = databaseManager.getVersion(VersionType.NOTIFICATION_GROUPS.getId());
        return Querys.createApi(user.getPassword(), user.getAddress())
                .getNotificationGroups(timeStamp)
                .map(responses -> {
                    databaseManager.saveListNotificationGroups(responses.getNotificationGroups());
                    databaseManager.saveVersion(VersionType.NOTIFICATION_GROUPS.getId(), responses.version);
                    return responses;
                })
                .map(getNotificationGroupsResponses -> databaseManager.getListNotificationGroups())
                .onErrorResumeNext(throwable -> {
                    Utils.logException(this, throwable);
                    return Single.just(databaseManager.getListNotificationGroups());
                })
                .subscribeOn(Schedulers.io());
    }

    /**
     * Reloads listNotification from the database when the in-memory list is empty, then follows
     * the same pattern as getReports: cached list plus an optional timed refresh wrapped in true
     * and false markers, or a marked server load when the cache is empty or update is forced.
     */
    public Observable<EntityData<Notification>> getNotifications(boolean update) {
        return Observable.defer(() -> Observable.just(new EntityData<>(listNotification)))
                .flatMap(entityData -> {
                    // Checks the list wrapped at subscription, so a list emptied elsewhere
                    // triggers a database reload.
                    if (entityData.listEntity.size() == 0) {
                        listNotification = databaseManager.getNotifications();
                    }
                    Observable<EntityData<Notification>> resultObservable;
                    if (listNotification.size() != 0 && !update) {
                        if (isUpdateByTime(DataManager.Modules.NOTIFICATION)) {
                            resultObservable = Observable.concat(
                                    Observable.just(new EntityData<>(listNotification)),
                                    Observable.just(new EntityData<>(true)),//включение прогрессбара
                                    getNotificationsFromServer().toObservable(),
                                    Observable.just(new EntityData<>(false)));//выключение прогрессбара
                        } else {
                            resultObservable = Observable.concat(
                                    Observable.just(new EntityData<>(listNotification)),
                                    Observable.just(new EntityData<>(false)));
                        }
                    } else {
                        resultObservable = Observable.concat(
                                Observable.just(new EntityData<>(true)), //начало загрузки показываем прогрессбар
                                getNotificationsFromServer().toObservable(),
                                Observable.just(new EntityData<Notification>(false)));
                    }
                    return resultObservable;
                })
                .onErrorResumeNext(throwable -> {
                    // The error is logged and re-raised about one second later; lastOrError drops
                    // the false marker, so subscribers only see the error.
                    Utils.logException(this, throwable);
                    return Observable.concat(
                            Observable.just(new EntityData<Notification>(false)).delay(1000L, TimeUnit.MILLISECONDS),
                            Observable.error(throwable)).lastOrError().toObservable();
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Requests notifications changed since the stored version and ties each attachment to its
     * notification by setting the owner id before saving. It then saves, deletes removed ones,
     * stores the version, marks the module fresh, reloads the in-memory list and asks for a count
     * check.
     */
    public Single<EntityData<Notification>> getNotificationsFromServer() {
        long timeStamp = databaseManager.getVersion(VersionType.NOTIFICATION.getId());
        return Querys.createApi(user.getPassword(), user.getAddress())
                .getNotifications(timeStamp)
                .map(response -> {
                    // Replies with no notifications skip the attachment pass but still go through
                    // saving and the version update.
                    if (response.getNotifications() != null && !response.getNotifications().isEmpty()) {
                        for (Notification notification : response.getNotifications()) {
                            if (notification.getAttachments() != null) {
                                for (FileAttachment fileAttachment : notification.getAttachments()) {
                                    fileAttachment.setOwnerId(notification.getId());
                                }
                            }
                        }
                    }
                    return response;
                })
                .map(getNotificationsResponse -> {
                    databaseManager.saveNotifications(getNotificationsResponse.getNotifications());
                    databaseManager.deleteNotification(getNotificationsResponse.getNotifications_to_delete());
                    databaseManager.saveVersion(VersionType.NOTIFICATION.getId(), getNotificationsResponse.version);
                    setCurrentTimeModule(DataManager.Modules.NOTIFICATION);
                    // The in-memory list is replaced by a fresh database read, so later
                    // getNotifications calls see the merged result.
                    listNotification = databaseManager.getNotifications();
                    getRxBusSingleton().send(new EventEntityCountCheck());
                    return new EntityData<>(listNotification);
                });
    }

    public Observable<Notification> getNotificationById(String id) {
        return Observable.defer(() -> Observable.just(databaseManager.getNotification(id)))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<NotificationCreate> getNotificationCreateById(String id) {
        return Observable.defer(() -> Observable.just(databaseManager.getNotificationCreated(id)))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Emits the locally stored notification drafts; with update set it then posts each of them and
     * emits the remaining drafts after each successful post.
     */
    public Observable<List<NotificationCreate>> getAndSendNotificationsCreates(boolean update) {
        return Observable.defer(() -> Observable.just(databaseManager.getNotificationsCreates()))
                .flatMap(list -> {
                    if (update) {
                        return Observable.concat(Observable.just(list), sendNotificationsCreates(list));
                    } else {
                        return Observable.just(list);
                    }

                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * flatMap runs the posts concurrently and emits the drafts still in the database each time
     * postNotification emits true, so the list shrinks as drafts are posted and deleted.
     */
    public Observable<List<NotificationCreate>> sendNotificationsCreates(List<NotificationCreate> list) {
        return Observable.fromIterable(list)
                .flatMap(this::postNotification)
                .filter(n -> n)
                .map(aBoolean -> databaseManager.getNotificationsCreates())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * With a non-empty in-memory list and no forced update it emits that list and a false marker;
     * otherwise TasksLoader reads and syncs. Data emissions replace listTask, and on error the
     * current list is re-emitted followed by an EntityData built from the error message instead of
     * an error.
     */
    public Observable<EntityData<Task>> getTasks(boolean isUpdate) {
        return Observable.just(isUpdate)
                .flatMap(new Function<Boolean, ObservableSource<EntityData<Task>>>() {
                    @Override
                    public ObservableSource<EntityData<Task>> apply(@io.reactivex.annotations.NonNull Boolean aBoolean) throws Exception {
                        Observable<EntityData<Task>> observable;
                        if (listTask.size() != 0 && !isUpdate) {
                            observable = Observable.concat(
                                    Observable.just(new EntityData<>(listTask)),
                                    Observable.just(new EntityData<Task>(false)));
                        } else {
                            // The loader gets the application's DataManager from MyApp rather than
                            // this instance.
                            observable = Observable.create(new TasksLoader(databaseManager, isUpdate, MyApp.getApp().getDataManager()));
                        }
                        return observable;
                    }
                })
                .map(entity -> {
                    // Only data emissions replace listTask; loading markers and error entries
                    // leave it untouched.
                    if (entity.isData()) {
                        listTask = entity.listEntity;
                    }
                    return entity;
                })
                .onErrorResumeNext(throwable -> {
                    Utils.logException(this, throwable);
                    return Observable.concat(
                            Observable.just(new EntityData<Task>(listTask)),
                            Observable.just(new EntityData<Task>(throwable.getMessage())));
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Forces a task reload and sends TasksUpdatedEvent for each data emission, provided the bus
     * has observers.
     */
    public Observable<EntityData<Task>> getTasksFromServer() {
        return getTasks(true)
                .doOnNext(entity -> {
                    if (entity.isData()) {
                        postTasksUpdated();
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }


    /**
     * Emits the stored task; when it is missing, a placeholder with a null id triggers a forced
     * task reload and a second lookup, which fails with an exception if the task is still absent.
     */
    public Observable<Task> getTask(String id) {
        return Observable.create(subscriber -> {
            Task task = databaseManager.getTask(id);
            if (task != null) {
                subscriber.onNext(task);
            } else {
                // An empty Task stands in for a missing one because a null item cannot be emitted,
                // and its null id selects the reload branch below.
                subscriber.onNext(new Task());
            }
        })
                .map(o -> (Task) o)
                .flatMap(task -> {
                    if (task.getId() == null) {
                        return getTasks(true)
                                .filter(EntityData::isData)
                                .flatMap(tasks -> {
                                    Task updatedTask = databaseManager.getTask(id);
                                    // A task that is not found even after the reload ends the
                                    // stream with an error.
                                    if (updatedTask == null) throw new Exception();
                                    return Observable.just(updatedTask);
                                });
                    } else {
                        return Observable.just(task);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * A missing history becomes an empty list, and each item gets its person object from the local
     * directory.
     */
    public Observable<List<TaskHistoryItem>> getTaskHistory(String taskId) {
        return Observable.<List<TaskHistoryItem>>create(emitter -> {
            List<TaskHistoryItem> historyItems = databaseManager.getTaskHistory(taskId);
            if (historyItems == null) {
                historyItems = new ArrayList<>();
            }
            for (TaskHistoryItem item : historyItems) {
                // The person is looked up by the item's person id, so a person missing from the
                // directory leaves the item without a person object.
                item.setPersonObject(databaseManager.getPeopleByID(item.getPresonId()));
            }
            emitter.onNext(historyItems);
            emitter.onComplete();
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Each note gets its author object from the local directory before the list is emitted.
     */
    public Observable<List<TaskNote>> getTaskNotes(String taskId) {
        return Observable.<List<TaskNote>>create(emitter -> {
            List<TaskNote> taskNotes = databaseManager.getTaskNotes(taskId);
            for (TaskNote taskNote : taskNotes) {
                taskNote.setAuthorOfNote(databaseManager.getPeopleByID(taskNote.getPersonId()));
            }
            emitter.onNext(taskNotes);
            emitter.onComplete();
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * The API takes the user's complete set of notes for the task, so the edited note is removed
     * (by TaskNote equality) and appended again, and the whole set is sent.
     */
    public Single<Boolean> updateTaskNote(TaskNote note) {
        final String taskId = note.getTaskId();
        return getTaskNotesOfCurrentUser(taskId)
                .map(taskNotes -> {
                    taskNotes.remove(note);
                    taskNotes.add(note);
                    return taskNotes;
                })
                .flatMap(taskNotes -> sendUpdatedTaskNotes(taskId, taskNotes))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Sends the user's notes without the deleted one; only a success reply removes the note from
     * the database, and the emitted value is the reply's success flag.
     */
    public Single<Boolean> deleteTaskNote(TaskNote note) {
        final String taskId = note.getTaskId();
        return Single.just(true)
                .flatMap(taskNote -> getTaskNotesOfCurrentUser(taskId))
                .map(notes -> {
                    notes.remove(note);
                    return notes;
                })
                .flatMap(taskNotes ->
                        Querys.createApi(user.getPassword(), user.getAddress())
                                .createTaskNote(new TaskNoteCreateBody(taskId, taskNotes))
                )
                .doOnSuccess(result -> {
                    if (result.success) {
                        databaseManager.deleteTaskNote(note);
                    }
                })
                .map(ceoBoardResponse -> ceoBoardResponse.success)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Finds a note by task id and note date and adds its author.
     */
    public Observable<TaskNote> getTaskNote(String taskid, long taskNoteDate) {
        return Observable.<TaskNote>create(emitter -> {
            TaskNote taskNote = databaseManager.getTaskNote(taskid, taskNoteDate);
            taskNote.setAuthorOfNote(databaseManager.getPeopleByID(taskNote.getPersonId()));
            emitter.onNext(taskNote);
            emitter.onComplete();
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Combines a new note by the current user with that user's existing notes for the task and
     * sends the whole set; a date of 0 leaves the note's date as TaskNote sets it by default.
     */
    public Single<Boolean> addTaskNote(String taskId, long date, String title, String result) {
        return Single.zip(
                Single.<TaskNote>create(emitter -> {
                    TaskNote taskNote = new TaskNote();
                    taskNote.setTaskId(taskId);
                    taskNote.setText(title);
                    taskNote.setResult(result);
                    taskNote.setPersonId(user.getId());
                    if (date != 0) {
                        taskNote.setDate(date);
                    }
                    emitter.onSuccess(taskNote);
                }),
                getTaskNotesOfCurrentUser(taskId),
                (taskNote, taskNotes) -> {
                    taskNotes.add(taskNote);
                    return taskNotes;
                })
                .flatMap(taskNotes -> sendUpdatedTaskNotes(taskId, taskNotes))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Sends the user's full note set for the task and, only when the server accepts it, merges it
     * into the stored notes.
     */
    private Single<Boolean> sendUpdatedTaskNotes(String taskId, List<TaskNote> taskNotes) {
        return Querys.createApi(user.getPassword(), user.getAddress())
                .createTaskNote(new TaskNoteCreateBody(taskId, taskNotes))
                .map(ceoBoardResponse -> ceoBoardResponse.success)
                .doOnSuccess(taskCreationResult -> {
                    if (taskCreationResult) {
                        // Only the user's own notes were sent; the colleagues' ones are kept.
                        List<TaskNote> notes = databaseManager.getTaskNotes(taskId);
                        // Example: stored notes are mine1 and theirs1, sent notes are mine1 and
                        // mine2; removing the user's stored notes leaves theirs1, and adding the
                        // sent set saves theirs1, mine1, mine2.
                        notes.removeAll(getTaskNotesOfCurrentUser(taskId).blockingGet());
                        notes.addAll(taskNotes);
                        databaseManager.saveTaskNotes(notes, taskId);
                    }
                });
    }

    /**
     * Notes with a null or empty person id count as the current user's, together with notes whose
     * person id equals the user's id.
     */
    private Single<List<TaskNote>> getTaskNotesOfCurrentUser(String taskId) {
        return Single.<List<TaskNote>>create(emitter -> {
            List<TaskNote> taskNotes = databaseManager.getTaskNotes(taskId);
            if (taskNotes == null) {
                taskNotes = new ArrayList<>();
            }
            emitter.onSuccess(taskNotes);
        })
                .flatMapObservable(Observable::fromIterable)
                .filter(taskNote ->
                        taskNote.getPersonId() == null ||
                                taskNote.getPersonId().isEmpty() ||
                                user.getId().equals(taskNote.getPersonId())
                )
                .toList();
    }

    /**
     * With no orders in memory it runs OrdersLoader in DB_SERVER mode; otherwise it emits the
     * in-memory list and a false marker. Data emissions replace listOrder.
     */
    public Observable<EntityData<Order>> getOrders() {
        return Observable.just(true)
                .flatMap(new Function<Boolean, ObservableSource<EntityData<Order>>>() {
                    @Override
                    public ObservableSource<EntityData<Order>> apply(@io.reactivex.annotations.NonNull Boolean aBoolean) throws Exception {
                        Observable<EntityData<Order>> oberAll;
                        if (listOrder == null || listOrder.size() == 0) {
                            oberAll = Observable.create(new OrdersLoader(databaseManager, OrdersLoader.TYPE_LOAD.DB_SERVER, user, MyApp.getApp().getDataManager()));
                        } else {
                            oberAll = Observable.concat(
                                    Observable.just(new EntityData<>(listOrder))
                                    , Observable.just(new EntityData<Order>(false)));
                        }
                        return oberAll;
                    }
                }).doOnNext(entityData -> {
                    if (entityData.isData()) {
                        listOrder = entityData.listEntity;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Always goes through OrdersLoader in SERVER mode and keeps listOrder in step with each data
     * emission.
     */
    public Observable<EntityData<Order>> getOrdersFromServer() {
        return Observable.create(new OrdersLoader(databaseManager, OrdersLoader.TYPE_LOAD.SERVER, user, this))
                .doOnNext(entityData -> {
                    if (entityData.isData()) {
                        listOrder = entityData.listEntity;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<Order> getOrderById(String id) {
        return Observable.defer(() -> Observable.just(databaseManager.getOrderById(id)))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<RatingReportDetail> getRatingReportDetailFromBD(String repid, String chartId) {
        return Observable.defer(() -> Observable.just(databaseManager.getRatingReportByRepidChart(repid, chartId)))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<PanelIssue> getIssueById(String id) {
        return Observable.defer(() ->
                Observable.just(databaseManager.getIssueById(id)))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<List<PanelDeal>> getPanelDealsByIds(List<String> ids) {
        return Observable.defer(() ->
                Observable.just(databaseManager.getDealsByIds(ids))
        ).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Sends the people as auditors of the order; once the response arrives, each id becomes an
     * OPEN OrderAuditor saved locally, and the method emits what saveOrderAuditors returns.
     */
    public Observable<Boolean> addAuditorsToOrder(String orderId, Collection<String> peopleIds) {
        Observable<List<OrderAuditor>> observable = Observable.defer(() -> Observable.just(true))
                .flatMapSingle(new Function<Boolean, SingleSource<PutOrderPeopleResponse>>() {
                    @Override
                    public SingleSource<PutOrderPeopleResponse> apply(@io.reactivex.annotations.NonNull Boolean aBoolean) throws Exception {
                        // The body carries only the auditor ids, so the assignees of the order are
                        // not part of this request.
                        PutOrderPeoplesBody body = new PutOrderPeoplesBody(orderId);
                        body.setAuditors(new ArrayList<>(peopleIds));
                        return Querys
                                .createApi(user.getPassword(), user.getAddress())
                                .saveOrderPeople(body);
                    }
                })
                .map(response -> peopleIds)
                .map(personIds -> {
                    List<OrderAuditor> auditors = new ArrayList<>();
                    for (String personId : peopleIds) {
                        OrderAuditor auditor = new OrderAuditor();
                        auditor.setOrderId(orderId);
                        auditor.setPersonId(personId);
                        auditor.setStatus(OrderStatus.OPEN);
                        auditors.add(auditor);
                    }
                    return auditors;
                });
        return observable.map(databaseManager::saveOrderAuditors)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Same flow as addAuditorsToOrder for assignees, with errors also logged before they reach the
     * subscriber.
     */
    public Observable<Boolean> addAssigneesToOrder(String orderId, Collection<String> peopleIds) {
        Observable<List<OrderAssignee>> observable = Observable.defer(() -> Observable.just(true))
                .flatMapSingle(orderAssignees -> {
                    PutOrderPeoplesBody body = new PutOrderPeoplesBody(orderId);
                    body.setAssignees(new ArrayList<>(peopleIds));
                    return Querys
                            .createApi(user.getPassword(), user.getAddress())
                            .saveOrderPeople(body);
                })
                .map(response -> peopleIds)
                .map(personIds -> {
                    List<OrderAssignee> assignees = new ArrayList<>();
                    for (String personId : personIds) {
                        OrderAssignee assignee = new OrderAssignee();
                        assignee.setOrderId(orderId);
                        assignee.setPersonId(personId);
                        assignee.setStatus(OrderStatus.OPEN);
                        assignees.add(assignee);
                    }
                    return assignees;
                })
                .doOnError(throwable -> Utils.logException(this, throwable));
        return observable.map(databaseManager::saveOrderAssignees)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<Division> getDivisionById(String division) {
        return Observable.defer(() -> Observable.just(databaseManager.getDivision(division)))
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Builds the per-assignee update body and goes through updateOrder.
     */
    public Observable<Boolean> updateOrderAssignee(
            String assigneeId,
            String orderId,
            OrderUpdateStatus orderUpdateStatus,
            long deadline,
            String comment) {
        UpdateOrderAssigneeBody body = new UpdateOrderAssigneeBody(
                orderId,
                comment,
                orderUpdateStatus,
                deadline,
                assigneeId
        );
        return updateOrder(body);
    }

    public Observable<Boolean> updateOrderAuditor(
            String auditorId,
            String orderId,
            OrderUpdateStatus orderUpdateStatus,
            long deadline,
            String comment) {
        UpdateOrderAuditorBody body = new UpdateOrderAuditorBody(
                orderId,
                comment,
                orderUpdateStatus,
                deadline,
                auditorId
        );
        return updateOrder(body);
    }

    public Observable<Boolean> updateOrderFull(String orderId, OrderUpdateStatus status, String comment, long deadline) {
        UpdateOrderFullBody body = new UpdateOrderFullBody(
                orderId,
                comment,
                status,
                deadline
        );
        return updateOrder(body);
    }

    /**
     * A false reply emits false. A successful one reloads orders from the server, waits for the
     * last emission, then sends EventOrderUpdated for this order and EventOrderListUpdate before
     * emitting true.
     */
    protected Observable<Boolean> updateOrder(OrderUpdateBody body) {
        return Querys.createApi(user.getPassword(), user.getAddress())
                .updateOrder(body)
                .map(orderUpdateResponse -> orderUpdateResponse.success)
                .flatMapObservable(success -> !success ? Observable.just(false) : getOrdersFromServer()
                        .takeLast(1)
                        .doOnNext(orders -> postOrderUpdated(body.getOrderId()))
                        .doOnNext(orders -> getRxBusSingleton().send(new EventOrderListUpdate()))
                        .map(orders -> true))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Announces a change to one order by id on the RxBus.
     */
    private void postOrderUpdated(String orderId) {
        getRxBusSingleton().send(new EventOrderUpdated(orderId));
    }

    /**
     * A false reply becomes an exception; otherwise orders are reloaded from the server and true
     * is emitted after the reload finishes.
     */
    public Observable<Boolean> createOrder(CreateOrderParamsHolder paramsHolder) {
        return Querys.createApi(user.getPassword(), user.getAddress())
                .createOrder(paramsHolder)
                .map(orderCreateResponse -> orderCreateResponse.success)
                .flatMapObservable(success -> {
                    if (!success) {
                        throw new Exception();
                    }
                    return getOrdersFromServer();
                })
                .takeLast(1)
                .map(orders -> true)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Creates the order only locally: the Order and its people are saved with UNSYNCRONIZED
     * status, an update event is sent and listOrder is reread from the database, all without a
     * network call.
     */
    public Observable<Boolean> createOrderAsync(CreateOrderParamsHolder paramsHolder) {
        return Observable.<Boolean>create(emitter -> {
            Order order = new Order(paramsHolder);
            databaseManager.saveOrder(order);
            createOrderPeoples(paramsHolder, order);
            postOrderUpdated(order.getId());
            listOrder = databaseManager.getOrders();
            emitter.onNext(true);
            emitter.onComplete();
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Each assignee and auditor is stored with UNSYNCRONIZED status and the order's description as
     * its text.
     */
    public void createOrderPeoples(CreateOrderParamsHolder paramsHolder, Order order) {
        List<OrderAssignee> assignees = new ArrayList<>();
        List<OrderAuditor> auditors = new ArrayList<>();
        //create order assignees
        for (String peopleId : paramsHolder.getAssignees()) {
            OrderAssignee assignee = new OrderAssignee();
            assignee.setStatus(OrderStatus.UNSYNCRONIZED);
            assignee.setOrderId(order.getId());
            assignee.setPersonId(peopleId);
            assignee.setText(order.getDescription());
            assignees.add(assignee);
        }
        for (String peopleId : paramsHolder.getAuditors()) {
            OrderAuditor auditor = new OrderAuditor();
            auditor.setStatus(OrderStatus.UNSYNCRONIZED);
            auditor.setOrderId(order.getId());
            auditor.setPersonId(peopleId);
            auditor.setText(order.getDescription());
            auditors.add(auditor);
        }
        databaseManager.saveOrderAssignees(assignees);
        databaseManager.saveOrderAuditors(auditors);
    }

    /**
     * After the server call returns, tasks are reloaded with a forced update and true is emitted
     * once that reload finishes.
     */
    public Observable<Boolean> createTask(TaskCreateBody body) {
        return Querys.createApi(user.getPassword(), user.getAddress())
                .createTask(body)
                .doOnError(throwable -> Utils.logException(this, throwable))
                .flatMapObservable(r -> getTasks(true))
                .takeLast(1)
                .map(response -> true)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Saves the new task locally and appends it to listTask without a network call, so getTasks
     * without an update shows it at once.
     */
    public Observable<Boolean> createTaskAsync(TaskCreateBody body) {
        return Observable.just(true)
                .map(aBoolean -> {
                    Task task = new Task(body);
                    databaseManager.saveTask(task);
                    listTask.add(task);
                    return true;
                })
                .map(res -> true)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<List<NotificationChanel>> getNotificationChannels() {
        return Observable.<List<NotificationChanel>>create(emitter -> {
            List<NotificationChanel> chanels = databaseManager.getNotificationChannels();
            emitter.onNext(chanels);
            emitter.onComplete();
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Single<List<BusinessProcessType>> getBusinessProcessTypes() {
        return Querys.createApi(user.getPassword(), user.getAddress())
                .getBuisnessProcesses()
                .map(getBuisnessProcessesResponse -> getBuisnessProcessesResponse.getTypes())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<List<BusinessProcessTemplate>> getBusinessProcessTemplates() {
        return Observable.create(
                new BusinessProcessListLoader(false)
        ).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<BusinessProcessTemplate> getBusinessProcessTemplate(String templateId) {
        return Observable.create(new BusinessProcessTemplateLoader(templateId))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Without invertible the notification is marked read before sending; with it the current flag
     * is sent as is. A false reply becomes an exception, on which an invertible notification's
     * read flag is flipped back, while success saves it and asks for a count check.
     */
    public Single<Notification> notificationRead(Notification notification, boolean invertible) {
        if (!invertible) {
            notification.setRead(true);
        }
        return Querys
                .createApi(user.getPassword(), user.getAddress())
                .notificationRead(new NotificationRead(notification.getId(), notification.isRead()))
                .map(ceoBoardResponse -> ceoBoardResponse.success)
                .map(success -> {
                    if (!success) {
                        throw new Exception();
                    }
                    return notification;
                })
                .doOnSuccess(notification1 -> {
                    databaseManager.saveNotification(notification1);
                    rxBus.send(new EventEntityCountCheck());
                })
                .doOnError(t -> {
                    if (invertible) {
                        notification.setRead(!notification.isRead());
                    }
                });
    }

    /**
     * An already-read task skips the request unless invertible is set. On success a non-invertible
     * task is marked read, saved and announced; on failure an invertible task's read flag is
     * flipped back.
     */
    public Single<Task> taskRead(Task task, boolean invertible) {
        return (task.isRead() && !invertible) ?
                Single.just(task) :
                Querys.createApi(user.getPassword(), user.getAddress())
                        .taskRead(new TaskRead(task.getId(), task.isRequestedDeadlineChange()))
                        .map(ceoBoardResponse -> ceoBoardResponse.success)
                        .map(success -> {
                            if (!success) {
                                throw new Exception();
                            }
                            if (!invertible) {
                                task.setRead(true);
                            }
                            return task;
                        })
                        .doOnSuccess(task1 -> {
                            databaseManager.saveTask(task1);
                            rxBus.send(new EventEntityCountCheck());
                        })
                        .doOnSuccess(task1 -> postTasksUpdated())
                        .doOnError(t -> {
                            if (invertible) {
                                task.setRead(!task.isRead());
                            }
                        });
    }

    /**
     * Stores the new accesses only on a success reply, while TasksUpdatedEvent is posted for any
     * reply that arrives.
     */
    public Single<Boolean> changeTaskAccess(AccessOutput params) {
        return Querys
                .createApi(user.getPassword(), user.getAddress())
                .postAccess(params)
                .map(response -> {
                    if (response.success) {
                        databaseManager.saveTaskAccesses(params.getAccess(), params.getTaskId());
                    }
                    return response.success;
                })
                .doOnSuccess(aBoolean -> postTasksUpdated())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Same as changeTaskAccess, with accesses saved under params.getTaskId() and EventOrderUpdated
     * sent for the given order.
     */
    public Single<Boolean> changeOrderAccess(AccessOutput params, String orderId) {
        return Querys
                .createApi(user.getPassword(), user.getAddress())
                .postAccess(params)
                .map(response -> {
                    if (response.success) {
                        databaseManager.saveTaskAccesses(params.getAccess(), params.getTaskId());
                    }
                    return response.success;
                })
                .doOnSuccess(aBoolean -> getRxBusSingleton().send(new EventOrderUpdated(orderId)))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }


    /**
     * Turns stored deadline change reasons into DictionaryElement rows of id and title.
     */
    public Observable<List<DictionaryElement>> getDeadlineChangeReasons() {
        return Observable.<List<DictionaryElement>>create(emitter -> {
            List<DeadlineChangeReason> reasons = databaseManager.getDeadlineChangeReasons();
            List<DictionaryElement> elements = new ArrayList<>();
            for (DeadlineChangeReason deadlineChangeReason : reasons) {
                DictionaryElement element = new DictionaryElement();
                element.setId(deadlineChangeReason.getId());
                element.setTitle(deadlineChangeReason.getTitle());
                elements.add(element);
            }
            emitter.onNext(elements);
            emitter.onComplete();
        })
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * A false reply raises an error with the message "could not move the deadline". On success a
     * task reload starts in the background and true is emitted without waiting for it.
     */
    public Single<Boolean> changeTaskDeadline(String taskId, String reasonId, long date, String description) {
        TaskDeadlineChangeBody body =
                new TaskDeadlineChangeBody(taskId, reasonId, date, description);
        return Querys.createApi(user.getPassword(), user.getAddress())
                .taskDeadlineChane(body)
                .map(ceoBoardResponse -> ceoBoardResponse.success)
                .map(res -> {
                    if (!res)
                        throw new RuntimeException("Не вышло перенести срок");
                    // Делаем запрос на обновление.
                    getTasksFromServer()
                            .subscribe(r -> {
                            }, e -> Utils.logException(this, e));
                    return true;
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * On success it starts a background task reload and sends TaskCompletedEvent right away,
     * without waiting for the reload; a false reply becomes an error with the message "could not
     * delegate the task".
     */
    public Single<Boolean> delegateTask(
            String taskId,
            String selectedPersonId,
            long date,
            String comment) {
        return Querys.createApi(user.getPassword(), user.getAddress())
                .taskDelegate(new TaskDelegateBody(
                        taskId,
                        comment,
                        date,
                        selectedPersonId))
                .map(ceoBoardResponse -> ceoBoardResponse.success)
                .map(res -> {
                    if (!res) {
                        throw new RuntimeException("Не вышло делегировать задачу.");
                    }

                    // Делаем запрос на обновление.
                    getTasksFromServer()
                            .subscribe(r -> {
                            }, e -> Utils.logException(this, e));

                    Timber.d("Задачи обновлены. Отправляю ивент о том что задача завершена.");
                    postTaskCompleted(taskId);
                    return true;
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Same flow as delegateTask: background reload, then TaskCompletedEvent; a false reply becomes
     * an error with the message "task forwarding error".
     */
    public Single<Boolean> forwardTask(String taskid, String selectedPersonId, String comment) {
        return Querys.createApi(user.getPassword(), user.getAddress())
                .taskForward(new TaskForwardBody(
                        taskid,
                        comment,
                        selectedPersonId))
                .map(ceoBoardResponse -> ceoBoardResponse.success)
                .map(success -> {
                    if (!success) {
                        throw new RuntimeException("Ошибка перенаправления задачи");
                    }
                    // Делаем запрос на обновление.
                    getTasksFromServer()
                            .subscribe(r -> {
                            }, e -> Utils.logException(this, e));

                    Timber.d("Задачи обновлены. Отправляю ивент о том что задача завершена.");
                    postTaskCompleted(taskid);
                    return true;
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Looks up one event of a task by task id and event id and emits it once.
     */
    public Observable<TaskEvent> getTaskEvent(String taskId, String id) {
        return Observable.<TaskEvent>create(emitter -> {
            emitter.onNext(databaseManager.getTaskEvent(taskId, id));
            emitter.onComplete();
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * On success stores the task's division access flag and its access list; on any failure it
     * logs the error and emits the accesses stored locally.
     */
    public Single<List<TaskAccess>> getTaskAccesses(String id) {
        return Querys.createApi(user.getPassword(), user.getAddress())
                .getAccess(id, "task")
                .map(response -> {
                    databaseManager.saveTaskByFiled(id, response.isDivisionAccess());
                    return response;
                })
                .map(AccessOutput::getAccess)
                .doOnSuccess(list -> databaseManager.saveTaskAccesses(list, id))
                .onErrorResumeNext(throwable -> {
                    Utils.logException(this, throwable);
                    return Single.just(databaseManager.getAccessesById(id));
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * The type is sent as given; on failure it falls back to the accesses of the locally stored
     * order.
     */
    public Single<List<TaskAccess>> getOrderAccesses(String id, String type) {
        return Querys.createApi(user.getPassword(), user.getAddress())
                .getAccess(id, type)
                .map(response -> {
                    databaseManager.saveOrderByFiled(id, response.isDivisionAccess());
                    return response;
                })
                .map(AccessOutput::getAccess)
                .doOnSuccess(list -> databaseManager.saveTaskAccesses(list, id))
                .onErrorResumeNext(throwable -> {
                    Utils.logException(this, throwable);
                    return getOrderById(id).map(Order::getAccesses).singleOrError();
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Sends the event's server id, the task id and the filled field values; on success a
     * background reload starts and TaskCompletedEvent is sent immediately.
     */
    public Single<Boolean> taskComplete(TaskEvent taskEvent, List<DataFieldValue> values) {
        final TaskCompleteBody body = new TaskCompleteBody();
        body.setEventId(taskEvent.getServerId());
        body.setTaskId(taskEvent.getTaskId());
        body.setParams(values);
        return Querys.createApi(user.getPassword(), user.getAddress())
                .taskComplete(body)
                .map(ceoBoardResponse -> ceoBoardResponse.success)
                .map(success -> {
                    if (!success) {
                        throw new RuntimeException("Ошибка завершения задачи");
                    }
                    // Делаем запрос на обновление.
                    getTasksFromServer()
                            .subscribe(r -> {
                            }, e -> {
                                Utils.logException(this, e);
                                Timber.e(e.getMessage());
                            });
                    postTaskCompleted(taskEvent.getTaskId());
                    return true;
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * The event is sent only when the bus has observers, so an update that happens while nobody
     * listens is not kept for later subscribers.
     */
    private void postTasksUpdated() {
        if (getRxBusSingleton().hasObservers()) {
            getRxBusSingleton().send(new TasksUpdatedEvent());
        }
    }

    private void postTaskCompleted(String taskid) {
        if (getRxBusSingleton().hasObservers()) {
            getRxBusSingleton().send(new TaskCompletedEvent(taskid));
        }
    }

    /**
     * Picks the source by dictionary id: deadline change reasons, divisions for "orgunits", groups
     * for SelectVariants.ID_GROUPS, and analytics entries of that type for every other id.
     * TextUtils.equals also handles a null id.
     */
    public Observable<List<DictionaryElement>> getDictionary(String dictId) {
        Observable<List<DictionaryElement>> result;
        if (TextUtils.equals(dictId, "deadline_change_request_reasons")) {
            result = getDeadlineChangeReasons();
        } else if (TextUtils.equals(dictId, "orgunits")) {
            result = getOrgunitsDictionary();
        } else if (TextUtils.equals(dictId, SelectVariants.ID_GROUPS)) {
            result = getGroupsDictionary();
        } else {
            result = getAnalyticsDictionary(dictId);
        }
        return result
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    private Observable<List<DictionaryElement>> getOrgunitsDictionary() {
        return getListDivision()
                .map(divisions -> {
                    List<DictionaryElement> elements = new ArrayList<>();
                    for (Division division : divisions) {
                        DictionaryElement element = new DictionaryElement();
                        element.setId(division.getId());
                        element.setTitle(division.getTitle());
                        elements.add(element);
                    }
                    return elements;
                });
    }

    private Observable<List<DictionaryElement>> getGroupsDictionary() {
        return getListGroup()
                .map(groups -> {
                    List<DictionaryElement> elements = new ArrayList<>();
                    for (Group group : groups) {
                        DictionaryElement element = new DictionaryElement();
                        element.setId(group.getId());
                        element.setTitle(group.getTitle());
                        elements.add(element);
                    }
                    return elements;
                });
    }
    /**
     * Reads analytics elements of one type from the database and turns them into id and title
     * rows.
     */
    private Observable<List<DictionaryElement>> getAnalyticsDictionary(String dictId) {
        return Observable.<List<AnalyticsElement>>create(emitter -> {
            emitter.onNext(databaseManager.getAnalyticsByTypeId(dictId));
            emitter.onComplete();
        }).map(analyticsElements -> {
            List<DictionaryElement> elements = new ArrayList<>(analyticsElements.size());
            for (AnalyticsElement analyticsElement : analyticsElements) {
                DictionaryElement dictElement = new DictionaryElement();
                dictElement.setId(analyticsElement.getId());
                dictElement.setTitle(analyticsElement.getTitle());
                elements.add(dictElement);
            }
            return elements;
        });
    }

    /**
     * Any reply that arrives deletes the local draft, then notifications are reloaded with a
     * forced update and true is emitted per reload emission. Example: the reload emits a true
     * marker, the list and a false marker, so three true values follow.
     */
    public Observable<Boolean> postNotification(NotificationCreate notificationCreate) {
        return Querys.createApi(user.getPassword(), user.getAddress(), JacksonConverterFactory.create())
                .createNotification(notificationCreate)
                .doOnSuccess(ceoBoardResponse -> {
                    databaseManager.deleteNotificationCreate(notificationCreate);
                })
                .flatMapObservable(ceoBoardResponse -> getNotifications(true))
                .map(notifications -> true)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * A null draft becomes an error Single with NullPointerException instead of reaching the
     * database.
     */
    public Single<Integer> saveNotification(NotificationCreate notificationCreate) {
        return notificationCreate == null ? Single.error(new NullPointerException()) :
                databaseManager.saveNotificationCreate(notificationCreate);
    }

    /**
     * Collects the ids of every stored notification, or only read ones when all is false, sends
     * them for deletion, then starts a forced reload that sends EventUpdateNotifications on each
     * of its emissions; true is emitted about 600 ms after the reply.
     */
    public Observable<Boolean> deleteNotifications(boolean all) {
        return Observable.just(all)
                .map(aBoolean -> aBoolean ? databaseManager.getNotifications() : databaseManager.getNotificationsRead())
                .map(notifications -> {
                    List<String> notificationIdList = new ArrayList<>();
                    for (Notification notification : notifications) {
                        notificationIdList.add(notification.getId());
                    }
                    return notificationIdList;
                })
                .flatMapSingle(notificationIdList -> Querys
                        .createApi(user.getPassword(), user.getAddress())
                        .deleteNotifications(new DeleteNotificationsRequest(notificationIdList)))
                .map(list -> {
                    // The reload runs in the background and is not awaited, so the 600 ms delay
                    // gives it time before the caller reacts.
                    getNotifications(true)
                            .subscribe((r -> getRxBusSingleton().send(new EventUpdateNotifications())),
                                    (e -> Utils.logException(this, e)));
                    return true;
                })
                .delay(600L, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * The notification is read from the database when the method is called, not at subscription,
     * and its id is then sent in the same request shape as deleteNotifications.
     */
    public Observable<Boolean> deleteNotificationsById(String notificationId) {
        List<Notification> notifications = new ArrayList<>();
        notifications.add(databaseManager.getNotification(notificationId));
        return Observable.just(notifications)
                .map(notificationsList -> {
                    List<String> notificationIdList = new ArrayList<>();
                    for (Notification notification : notifications) {
                        notificationIdList.add(notification.getId());
                    }
                    return notificationIdList;
                })
                .flatMapSingle(notificationIdList -> Querys
                        .createApi(user.getPassword(), user.getAddress())
                        .deleteNotifications(new DeleteNotificationsRequest(notificationIdList)))
                .map(list -> {
                    getNotifications(true)
                            .subscribe((r -> getRxBusSingleton().send(new EventUpdateNotifications())),
                                    (e -> Utils.logException(this, e)));
                    return true;
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }


    /**
     * Refreshes notification groups, business process templates, tasks, orders and notifications
     * in parallel outside the SMB configuration; every source logs its own error and substitutes a
     * true marker, so one failure does not stop the others, and the final subscriber only logs.
     */
    public void updateModules() {
        if (!MyApp.getApp().isSmbConfiguration()) {
            Observable.mergeDelayError(
                    getNotificationGroups(true)
                            .map(r -> new EntityData<>(true))
                            .onErrorResumeNext(throwable -> {
                                Utils.logException(this, throwable);
                                return Observable.just(new EntityData<>(true));
                            }),

                    Observable
                            .create(new BusinessProcessListLoader(false))
                            .map(r -> new EntityData<>(true))
                            .onErrorResumeNext(throwable -> {
                                Utils.logException(this, throwable);
                                return Observable.just(new EntityData<>(true));
                            }),

                    getTasksFromServer()
                            .onErrorResumeNext(throwable -> {
                                Utils.logException(this, throwable);
                                return Observable.just(new EntityData<>(true));
                            }),

                    Observable.mergeDelayError(
                            getOrdersFromServer()
                                    .onErrorResumeNext(throwable -> {
                                        Utils.logException(this, throwable);
                                        // When the order sync fails, listOrder is refilled from
                                        // the database so later getOrders calls still have the
                                        // stored orders.
                                        listOrder = databaseManager.getOrders();
                                        return Observable.just(new EntityData<>(true));
                                    }),

                            getNotificationsFromServer()
                                    .onErrorResumeNext(throwable -> {
                                        Utils.logException(this, throwable);
                                        return Single.just(new EntityData<>(true));
                                    })
                                    .toObservable()
                    )
            ).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new DisposableObserver<EntityData<?>>() {
                        @Override
                        public void onNext(@io.reactivex.annotations.NonNull EntityData<?> entityData) {

                        }

                        @Override
                        public void onError(@io.reactivex.annotations.NonNull Throwable e) {
                            Utils.logException(DataManager.this, e);
                        }

                        @Override
                        public void onComplete() {
                            Log.i(TAG, "updateModules, onComplete");
                        }
                    });
        }
    }
}
