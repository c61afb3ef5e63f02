/*
 * Persists MonitorPoint entities through ORMLite with String ids; every operation, from queryForId
 * to delete, is inherited unchanged from BaseDaoImpl without any overrides.
 */
package ru.wellalix.ceoboard.models.database;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

import ru.wellalix.ceoboard.models.entity.monitor.MonitorPoint;

public class MonitorPointsDao extends BaseDaoImpl<MonitorPoint, String> {
    protected MonitorPointsDao(ConnectionSource connectionSource, Class<MonitorPoint> dataClass) throws SQLException{
        super(connectionSource, dataClass);
    }
}
