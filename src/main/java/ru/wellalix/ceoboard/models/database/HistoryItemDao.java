/*
 * ORMLite DAO for HistoryItem rows keyed by a String id, adding nothing to BaseDaoImpl.
 */
package ru.wellalix.ceoboard.models.database;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

import ru.wellalix.ceoboard.models.entity.orders.people.HistoryItem;

public class HistoryItemDao extends BaseDaoImpl<HistoryItem, String> {
    /**
     * Protected, so only this package or a subclass can construct it directly.
     */
    protected HistoryItemDao(ConnectionSource connectionSource, Class<HistoryItem> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }
}
