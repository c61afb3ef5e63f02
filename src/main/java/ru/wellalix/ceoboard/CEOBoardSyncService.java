/*
 * Pushes locally stored, not yet sent notifications, tasks and orders to the server in the
 * background, then refreshes the local data. onStartJob first takes the bus, database manager and
 * data manager from the current account's DataManager through MyApp, and stops if the bus or
 * database is missing. Otherwise it reads the password and server address from the job extras into
 * fields, then starts the notification, task and order paths in that order. The notification and
 * order paths are Rx chains: each deletes a local record after a successful server reply,
 * refetches from the server and posts an update event on the bus. onStartJob returns false, so the
 * job is reported finished while subscriptions started here may still be pending.
 */
package ru.wellalix.ceoboard;

import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;
import com.google.gson.Gson;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Function;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import retrofit2.converter.jackson.JacksonConverterFactory;

import ru.wellalix.ceoboard.models.data.DataManager;
import ru.wellalix.ceoboard.models.data.RxBus;
import ru.wellalix.ceoboard.models.data.syncronizers.TasksSyncronizer;
import ru.wellalix.ceoboard.models.database.DatabaseManager;
import ru.wellalix.ceoboard.models.entity.EntityData;
import ru.wellalix.ceoboard.models.entity.NotificationCreate;
import ru.wellalix.ceoboard.models.entity.orders.Order;
import ru.wellalix.ceoboard.models.events.EventOrderListUpdate;
import ru.wellalix.ceoboard.models.events.EventUpdateNotifications;
import ru.wellalix.ceoboard.models.retrofit_service.Querys;
import ru.wellalix.ceoboard.models.retrofit_service.body.CreateOrderParamsHolder;
import ru.wellalix.ceoboard.models.retrofit_service.responces.OrderCreateResponse;

import timber.log.Timber;

/**<p> Класс сервиса синхронизации, отвечает за фоновую синхронизацию оповещений, задач и поручений</p>
 * <p>Инспользует <b>Firebase job dispatcher</b> для диспечеризации задача.</p>
 * <p>при каждой исполнении задачи, обновляет данные в базе,
 * отправляет собития об обновлении заачи / поручения</p>*/
public class CEOBoardSyncService extends JobService {

    /**
     * Whoever schedules this job must put the password and server address in the job extras under
     * these two keys, because onStartJob reads them from there.
     */
    public static final String ARGUMENT_PASSWORD = "PASSWORD";
    public static final String ARGUMENT_ADDRESS = "ADDRESS";
    public static final String JOB_TAG = "sync task";


    /**
     * The bus and the two managers below are filled by init from the current account's
     * DataManager; they stay null when no account has one, which cantContinueWork detects.
     */
    private DataManager mDataManager;
    private DatabaseManager mDatabaseManager;

    private RxBus mBus;

    private Order order;
    /**
     * Credentials set from the extras before the sync methods run; every API call and the task
     * synchronizer build their requests from these two fields.
     */
    private String mPassword;
    private String mAddress;


    @Override
    public boolean onStartJob(JobParameters job) {
        boolean workGoingOn;
        Timber.d("Синхронизация. Синхронизирую в бекграунде.");
        // A job without extras throws a RuntimeException here, before the null-dependency check is
        // reached.
        initSyncService(job);
        if (cantContinueWork()){
            Timber.d("Синхронизация. Инвариант синхронизации нарушен.");
            // shouldJobBeRetried returns false, so a run with no account data is not rescheduled.
            return shouldJobBeRetried();
        } else {
            // Bundle.getString returns null for a missing key, and that null is then passed on to
            // every API call.
            mPassword = job.getExtras().getString(ARGUMENT_PASSWORD);
            mAddress = job.getExtras().getString(ARGUMENT_ADDRESS);
            // The notification chain subscribes on the io scheduler and returns at once, so the
            // task and order steps do not wait for its requests.
            syncNotifications();
            syncTasks();
            syncOrders();
            // isWorkGoingOn returns false, so the dispatcher treats the job as done as soon as
            // this method returns.
            workGoingOn = isWorkGoingOn();
        }
        return workGoingOn;
    }

    private void initSyncService(JobParameters job) {

        if (job.getExtras() == null){
            throw new RuntimeException("В задачу необходимо передать пароль и адрес сервера");
        } else {
            init();
        }
    }

    /**
     * All three fields are assigned only when a DataManager exists; otherwise they keep whatever
     * values they already had.
     */
    public void init(){
        if (MyApp.getApp().getDataManager() != null) {
            mBus = MyApp.getApp().getDataManager().getRxBusSingleton();
            mDatabaseManager = MyApp.getApp().getDataManager().getDatabase();
            mDataManager = MyApp.getApp().getDataManager();
        }
    }

    /**
     * Only the bus and database are tested; mDataManager is assigned in the same branch of init as
     * these two.
     */
    public boolean cantContinueWork(){
        return (mBus == null || mDatabaseManager == null);
    }

    /**
     * Each unsynchronized order gets its own chain: its stored creation JSON is parsed with Gson
     * into CreateOrderParamsHolder, sent to createOrder, deleted locally on success, and then the
     * whole order list is refetched.
     */
    public void syncOrders(){
        // getUnsyncronizedOrders is queried twice, once for this emptiness test and again for the
        // loop.
        if (mDatabaseManager.getUnsyncronizedOrders().size() == 0){
            Timber.d("Синхронизация. Нет поручений для синхронизации");
        } else {
            Timber.d("Синхронизация. Есть поручения для синхронизации");
            for (Order order1 : mDatabaseManager.getUnsyncronizedOrders()){
                Observable.just(order1)
                        .flatMapSingle(new Function<Order, SingleSource<OrderCreateResponse>>() {
                            @Override
                            public SingleSource<OrderCreateResponse> apply(@NonNull Order order) throws Exception {
                                Gson gson = new Gson();
                                CreateOrderParamsHolder data = gson.fromJson(order.getCreationJson(), CreateOrderParamsHolder.class);
                                return Querys.createApi(mPassword, mAddress).createOrder(data);
                            }
                        })
                        .map(r -> {
                            // Deletes the captured order1, which is the same object as the
                            // lambda's order because the chain starts from
                            // Observable.just(order1).
                            if (r.success){
                                mDatabaseManager.deleteOrder(order1);
                            }
                            // A false flag still flows on, so the order list is refetched even
                            // when the server rejected the order.
                            return r.success;
                        })
                        .flatMap(new Function<Boolean, Observable<EntityData<Order>>>() {
                            @Override
                            public Observable<EntityData<Order>> apply(@NonNull Boolean aBoolean) throws Exception {
                                // The Boolean is ignored; with three pending orders this runs
                                // three full order-list fetches.
                                return mDataManager.getOrdersFromServer();
                            }
                        })
                        .doOnNext(r -> {
                            // One EventOrderListUpdate is posted for every item
                            // getOrdersFromServer emits.
                            mBus.send(new EventOrderListUpdate());
                        })
                        .subscribe(r ->{},
                                e -> Timber.e("Не могу выполнить синхронизацию в фоновом режиме. " + e.getMessage()));
            }

        }
    }

    /** Запускает фоновую синхронизацию задач
     * <pre>через метод syncInBackground класа TasksSyncronizer</pre>*/
    public void syncTasks(){

        if (mDatabaseManager.getUnsyncronizedTasks().size() == 0){
            Timber.d("Синхронизация. Нет задач для синхронизации");
        } else {
            Timber.d("Синхронизация. Есть задачи для синхронизации");
                // A fresh synchronizer is built on every run with the credentials just read from
                // the extras.
                TasksSyncronizer localSyncronizer
                         = new TasksSyncronizer(mDatabaseManager, mDataManager, mPassword, mAddress);
                 localSyncronizer.syncInBackground();
        }
    }

    /**
     * All pending notification creates are merged into one stream; onComplete posts
     * EventUpdateNotifications only when every request finished without error, while a single
     * failure ends the stream through onError and skips that event.
     */
    public void syncNotifications(){
        if (mDatabaseManager.getNotificationsCreates().size() == 0){
            Timber.d("Синхронизация. Нет оповещений для синхронизации");
        }else {
            Timber.d("Синхронизация. Есть оповещения для синхронизации");
            // getNotificationsCreates is queried a second time to build the stream.
            Observable.fromIterable(mDatabaseManager.getNotificationsCreates())
                    .flatMapSingle(new Function<NotificationCreate, SingleSource<Boolean>>() {
                        @Override
                        public SingleSource<Boolean> apply(@NonNull NotificationCreate notificationCreate) throws Exception {
                            return postNotification(notificationCreate);
                        }
                    })
                    .subscribe(new DisposableObserver<Boolean>() {

                        @Override
                        public void onNext(@NonNull Boolean aBoolean) { /*не обрабатывается*/
                        }

                        @Override
                        public void onError(@NonNull Throwable e) {
                            Timber.d(e,"Произошла ошибка синхронизации исходящих оповещений");
                        }

                        @Override
                        public void onComplete() {
                            mBus.send(new EventUpdateNotifications());
                        }
                    });
        }
    }

    /**
     * Uses the Jackson converter for the request; the local create is deleted in doOnSuccess only
     * when the server reports success. Results are observed on the main thread, so the onComplete
     * in syncNotifications runs there.
     */
    public Single<Boolean> postNotification(NotificationCreate create){
        return Querys.createApi(mPassword,mAddress, JacksonConverterFactory.create())
                .createNotification(create)
                .doOnSuccess(ceoBoardResponse -> {
                    if (ceoBoardResponse.success) mDatabaseManager.deleteNotificationCreate(create);
                })
                .map(ceoBoardResponse -> {
                    // This notification refresh is a separate subscription that runs whatever the
                    // success flag is; its outcome does not affect the returned Single.
                    mDataManager.getNotifications(true).subscribe(
                            r-> mDataManager.getRxBusSingleton().send(new EventUpdateNotifications()),
                            e-> Timber.e(e.getMessage())
                    );
                    return ceoBoardResponse.success;
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }
    @Override
    public boolean onStopJob(JobParameters job) {
        // Returning false means a job stopped by the system is not rescheduled.
        return shouldJobBeRetried();
    }



    private boolean shouldJobBeRetried() {
        return false;
    }

    private boolean isWorkGoingOn() {
        return false;
    }
}
