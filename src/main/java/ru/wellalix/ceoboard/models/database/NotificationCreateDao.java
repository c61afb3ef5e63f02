/*
 * Persists NotificationCreate entities via ORMLite using String ids; it declares no queries, so
 * callers use BaseDaoImpl methods such as create, queryForId and deleteById.
 */
package ru.wellalix.ceoboard.models.database;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

import ru.wellalix.ceoboard.models.entity.NotificationCreate;

public class NotificationCreateDao extends BaseDaoImpl<NotificationCreate, String> {
    protected NotificationCreateDao(ConnectionSource connectionSource, Class<NotificationCreate> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }
}
