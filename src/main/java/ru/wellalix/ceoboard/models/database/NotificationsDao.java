/*
 * Reads and writes Notification entities through ORMLite, keyed by String ids, with no behaviour
 * added over BaseDaoImpl beyond forwarding the constructor arguments.
 */
package ru.wellalix.ceoboard.models.database;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

import ru.wellalix.ceoboard.models.entity.Notification;

public class NotificationsDao extends BaseDaoImpl<Notification, String> {
    protected NotificationsDao(ConnectionSource connectionSource, Class<Notification> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }
}
