/*
 * Loads the order list for the current user from the local cache, the server, or both, depending
 * on TYPE_LOAD. Cached orders are emitted first when the mode reads the cache. The server path
 * runs in DB_SERVER mode only when the cache was empty, and always in SERVER mode. It blocks on a
 * versioned request, stores the returned orders, deletes the listed ids, saves the new version and
 * emits the whole cached list. Every run that does not fail ends by emitting an EntityData built
 * from false and then completing.
 */
package ru.wellalix.ceoboard.models.data.loaders;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.annotations.NonNull;

import java.util.ArrayList;
import java.util.List;

import ru.wellalix.ceoboard.models.data.DataManager;
import ru.wellalix.ceoboard.models.database.DatabaseManager;
import ru.wellalix.ceoboard.models.entity.EntityData;
import ru.wellalix.ceoboard.models.entity.User;
import ru.wellalix.ceoboard.models.entity.enums.VersionType;
import ru.wellalix.ceoboard.models.entity.orders.Order;
import ru.wellalix.ceoboard.models.entity.tasks.FileAttachment;
import ru.wellalix.ceoboard.models.events.EventEntityCountCheck;
import ru.wellalix.ceoboard.models.retrofit_service.Querys;

import timber.log.Timber;

public class OrdersLoader implements ObservableOnSubscribe<EntityData<Order>> {

    private DatabaseManager databaseManager;
    /**
     * The default is always replaced by the constructor argument.
     */
    private TYPE_LOAD type_load = TYPE_LOAD.DB_SERVER;
    private User user;
    private DataManager dataManager;

    public OrdersLoader(DatabaseManager databaseManager, TYPE_LOAD type_load, User user, DataManager dataManager) {
        this.databaseManager = databaseManager;
        this.type_load = type_load;
        this.user = user;
        this.dataManager = dataManager;
    }

    @Override
    public void subscribe(@NonNull ObservableEmitter<EntityData<Order>> emitter) throws Exception {
        List<Order> ordersFromDb = new ArrayList<>();

        if (type_load == TYPE_LOAD.DB_SERVER || type_load == TYPE_LOAD.DB) {
            ordersFromDb = databaseManager.getOrders();
            if (ordersFromDb != null && !ordersFromDb.isEmpty()) {
                emitter.onNext(new EntityData<>(ordersFromDb));
            }
        }
        // && binds tighter than ||, so this is (DB_SERVER with an empty cache) or SERVER; DB mode
        // never reaches the server.
        if (type_load == TYPE_LOAD.DB_SERVER && ordersFromDb.size() == 0 || type_load == TYPE_LOAD.SERVER) {
            emitter.onNext(new EntityData<>(true));
            // blockingGet rethrows a server or database error out of subscribe, and
            // Observable.create turns it into onError, so the false item and onComplete below are
            // not sent.
            emitter.onNext(new EntityData<Order>(getOrdersFromServerAndCache()));
        }
        emitter.onNext(new EntityData<Order>(false));
        emitter.onComplete();
    }

    /**
     * Загрузка поручений с сервера и сохранение в БД
     *
     * @return List<Order>
     */
    private List<Order> getOrdersFromServerAndCache() {
        // The stored orders version is sent with the request, and the response's version replaces
        // it only after the orders are saved and the deletions applied.
        long timeStamp = databaseManager.getVersion(VersionType.ORDERS.getId());
        return Querys.createApi(user.getPassword(), user.getAddress())
                .getOrders(timeStamp)
                .map(response -> {
                    // Проставляем id поручений для прикрепленных файлов
                    if (response.getOrders() != null && !response.getOrders().isEmpty()) {
                        for (Order order : response.getOrders()) {
                            if (order.getAttachments() != null) {
                                for (FileAttachment fileAttachment : order.getAttachments()) {
                                    // Attachments arrive without an owner, so each one gets its
                                    // order's id before the orders are saved.
                                    fileAttachment.setOwnerId(order.getId());
                                }
                            }
                        }
                    }
                    return response;
                })
                .map(getOrdersResponse -> {
                    List<Order> orders = cacheOrders(getOrdersResponse.getOrders());
                    databaseManager.deleteOrders(getOrdersResponse.getIdsToDelete());
                    //Сохраняем версию загруженных данных с сервера
                    databaseManager.saveVersion(VersionType.ORDERS.getId(), getOrdersResponse.version);
                    // This list is discarded by the final map, which rereads all orders from the
                    // database.
                    return orders;
                })
                .doOnSuccess(orders -> dataManager.setCurrentTimeModule(DataManager.Modules.ORDERS))
                .doOnError(throwable -> Timber.d("Ошибка получения списка поручений! %s", throwable.getMessage()))
                .doOnSuccess(e -> dataManager.getRxBusSingleton().send(new EventEntityCountCheck()))
                .map(orders -> databaseManager.getOrders())
                .blockingGet();
    }

    /**
     * Сохранение поручений в БД
     *
     * @return List<Order>
     */
    private List<Order> cacheOrders(List<Order> orders) {
        // A null order list saves nothing and becomes an empty list.
        if (orders != null) {
            for (Order order : orders) {
                databaseManager.saveOrder(order);
            }
        } else {
            orders = new ArrayList<>();
        }
        return orders;
    }

    public enum TYPE_LOAD {
        DB_SERVER,//Грузится из кэша, затем с сервера, если кэш пуст
        SERVER,//Только с сервера
        DB// Только кэш
    }

}
