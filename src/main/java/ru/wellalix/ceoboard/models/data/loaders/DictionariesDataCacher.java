/*
 * Fetches dictionaries from the server with the current user's credentials and stores three of
 * their parts locally: notification channels, deadline change reasons, and analytic types with
 * their values. The request and all saves run synchronously inside subscribe through blockingGet,
 * so true is emitted only after everything is written. A failed request or save is thrown out of
 * subscribe, and the observable reports it as its error.
 */
package ru.wellalix.ceoboard.models.data.loaders;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.annotations.NonNull;

import java.util.List;

import ru.wellalix.ceoboard.MyApp;
import ru.wellalix.ceoboard.models.database.DatabaseManager;
import ru.wellalix.ceoboard.models.entity.DeadlineChangeReason;
import ru.wellalix.ceoboard.models.entity.NotificationChanel;
import ru.wellalix.ceoboard.models.entity.User;
import ru.wellalix.ceoboard.models.retrofit_service.Querys;
import ru.wellalix.ceoboard.models.retrofit_service.responces.Analytics;

public class DictionariesDataCacher implements ObservableOnSubscribe<Boolean> {
    private DatabaseManager databaseManager;

    public DictionariesDataCacher(DatabaseManager databaseManager) {
        this.databaseManager = databaseManager;
    }

    @Override
    public void subscribe(@NonNull ObservableEmitter<Boolean> subscriber) throws Exception {
        User currentUser = MyApp.getApp().getCurrentUser();
        Querys.createApi(currentUser.getPassword(), currentUser.getAddress())
                .getDictionaries()
                .map(getDictionariesResponse -> {
                    saveNotificationChannelsToBase(getDictionariesResponse.getNotificationChanels());
                    saveDeadlineChangeReasons(getDictionariesResponse.getDeadlineChangeReasons());
                    saveAnalytics(getDictionariesResponse.getAnalytics());
                    return true;
                })
                .blockingGet();

        subscriber.onNext(true);
        subscriber.onComplete();
    }

    /**
     * Types are saved before values, and the analytics object is returned unchanged.
     */
    private Analytics saveAnalytics(Analytics analytics) {
        databaseManager.saveAnalyticTypes(analytics.getTypes());
        databaseManager.saveAnalyticValues(analytics.getValues());
        return analytics;
    }

    private List<DeadlineChangeReason> saveDeadlineChangeReasons(List<DeadlineChangeReason> deadlineChangeReasons) {
        databaseManager.saveDeadlineChangeReasons(deadlineChangeReasons);
        return deadlineChangeReasons;
    }

    private List<NotificationChanel> saveNotificationChannelsToBase(List<NotificationChanel> chanels) {
        databaseManager.saveNotoficationChannels(chanels);
        return chanels;
    }
}
