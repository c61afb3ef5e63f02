/*
 * ORMLite access for NotificationGroup entities with String ids, passing its connection source and
 * entity class straight to BaseDaoImpl, which supplies all operations.
 */
package ru.wellalix.ceoboard.models.database;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

import ru.wellalix.ceoboard.models.entity.NotificationGroup;

public class NotificationGroupDao extends BaseDaoImpl<NotificationGroup, String > {
    protected NotificationGroupDao(ConnectionSource connectionSource, Class<NotificationGroup> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }
}
