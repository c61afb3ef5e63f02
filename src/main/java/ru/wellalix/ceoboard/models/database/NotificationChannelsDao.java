/*
 * ORMLite DAO that stores and queries NotificationChanel entities by String id, with every
 * operation inherited unchanged from BaseDaoImpl; the constructor only forwards the connection
 * source and class.
 */
package ru.wellalix.ceoboard.models.database;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

import ru.wellalix.ceoboard.models.entity.NotificationChanel;

public class NotificationChannelsDao extends BaseDaoImpl<NotificationChanel, String> {
    protected NotificationChannelsDao(ConnectionSource connectionSource, Class<NotificationChanel> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }
}
