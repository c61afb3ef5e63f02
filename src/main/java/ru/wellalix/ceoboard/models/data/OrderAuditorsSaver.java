/*
 * Adapts DatabaseManager.saveOrderAuditors to the RxJava Function interface, so a list of order
 * auditors passing through a stream is saved and replaced downstream by whatever that save call
 * returns.
 */
package ru.wellalix.ceoboard.models.data;

import io.reactivex.functions.Function;

import java.util.List;

import ru.wellalix.ceoboard.models.database.DatabaseManager;

final class OrderAuditorsSaver implements Function {
    private final DatabaseManager databaseManager;

    private OrderAuditorsSaver(DatabaseManager databaseManager) {
        this.databaseManager = databaseManager;
    }

    static Function create(DatabaseManager databaseManager) {
        return new OrderAuditorsSaver(databaseManager);
    }

    @SuppressWarnings("unchecked")
    @Override
    public Object apply(Object auditors) {
        // The raw cast means an input that is not a List fails here with ClassCastException at run
        // time.
        return databaseManager.saveOrderAuditors((List) auditors);
    }
}
