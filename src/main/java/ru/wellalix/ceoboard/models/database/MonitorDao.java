/*
 * ORMLite DAO for Monitor entities keyed by String; the table mapping is built by BaseDaoImpl from
 * the Monitor class passed to the constructor.
 */
package ru.wellalix.ceoboard.models.database;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

import ru.wellalix.ceoboard.models.entity.monitor.Monitor;

public class MonitorDao extends BaseDaoImpl<Monitor, String> {
    protected MonitorDao(ConnectionSource connectionSource, Class<Monitor> dataClass) throws SQLException{
        super(connectionSource, dataClass);
    }
}
