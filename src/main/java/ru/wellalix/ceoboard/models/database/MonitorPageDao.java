/*
 * Gives String-keyed ORMLite access to MonitorPage entities, inheriting all create, query, update
 * and delete operations from BaseDaoImpl and adding no queries of its own.
 */
package ru.wellalix.ceoboard.models.database;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

import ru.wellalix.ceoboard.models.entity.monitor.MonitorPage;

public class MonitorPageDao extends BaseDaoImpl<MonitorPage, String> {
    protected MonitorPageDao(ConnectionSource connectionSource, Class<MonitorPage> dataClass) throws SQLException{
        super(connectionSource, dataClass);
    }
}
