package ru.wellalix.ceoboard.models.data;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

/**
 * Шина событий приложения. Events go only to those subscribed at the time of send; nothing is
 * replayed to later subscribers.
 */
public class RxBus {

    private final Subject<Object> bus = PublishSubject.create().toSerialized();

    public void send(Object o) {
        bus.onNext(o);
    }

    public Observable<Object> toObserverable() {
        return bus;
    }

    public boolean hasObservers() {
        return bus.hasObservers();
    }
}
