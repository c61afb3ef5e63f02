/*
 * Template for list loaders whose subclasses supply database read, server read and database save.
 * subscribe emits the stored list, waits 300 ms, fetches from the server, saves the result,
 * rereads the database and emits again, skipping null lists. An exception at any step becomes
 * onError, and no later step runs.
 */
package ru.wellalix.ceoboard.models.data.loaders;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.annotations.NonNull;

import java.util.List;

import ru.wellalix.ceoboard.models.utils.Utils;

public abstract class PreBusinessProcessListLoader<T> implements ObservableOnSubscribe<List<T>> {

    private boolean forceLoad = false;

    public PreBusinessProcessListLoader(boolean forceLoad) {
        this.forceLoad = forceLoad;
    }

    @Override
    public void subscribe(@NonNull ObservableEmitter<List<T>> emitter) throws Exception {
        try {
            List<T> data = loadFromDataBase();
            sendDataToSubscriber(emitter, data);
            // The pause comes after the first emission and before the server call, so subscribers
            // receive cached data before the fetch starts.
            Utils.sleep(300L);
            List<T> dataFromServer = loadFromServer();
            saveToDataBase(dataFromServer);
            // The second item is reread from the database after saving, not the raw server list.
            data = loadFromDataBase();
            sendDataToSubscriber(emitter, data);
        } catch (Exception e) {
            emitter.onError(e);
        }
        emitter.onComplete();
    }

    private void sendDataToSubscriber(@NonNull ObservableEmitter<List<T>> emitter, List<T> data) {
        // A null list is skipped instead of emitted, since RxJava does not allow null items.
        if (data != null) {
            emitter.onNext(data);
        }
    }

    protected abstract List<T> loadFromDataBase() throws Exception;

    protected abstract List<T> loadFromServer() throws Exception;

    protected abstract void saveToDataBase(List<T> dataFromServer) throws Exception;


}
