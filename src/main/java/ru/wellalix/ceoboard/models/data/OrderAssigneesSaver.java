/*
 * Adapts DatabaseManager.saveOrderAssignees to the RxJava Function interface, so a list of order
 * assignees passing through a stream is saved and replaced downstream by whatever that save call
 * returns.
 */
package ru.wellalix.ceoboard.models.data;

import io.reactivex.functions.Function;

import java.util.List;

import ru.wellalix.ceoboard.models.database.DatabaseManager;

final class OrderAssigneesSaver implements Function {
    private final DatabaseManager databaseManager;

    private OrderAssigneesSaver(DatabaseManager databaseManager) {
        this.databaseManager = databaseManager;
    }

    static Function create(DatabaseManager databaseManager) {
        return new OrderAssigneesSaver(databaseManager);
    }

    @SuppressWarnings("unchecked")
    @Override
    public Object apply(Object assignees) {
        // The raw cast means an input that is not a List fails here with ClassCastException at run
        // time.
        return databaseManager.saveOrderAssignees((List) assignees);
    }
}
