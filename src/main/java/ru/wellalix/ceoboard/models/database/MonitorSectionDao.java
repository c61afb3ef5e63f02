/*
 * Handles storage of MonitorSection entities through ORMLite with String primary keys, delegating
 * construction, table mapping and every database operation to BaseDaoImpl.
 */
package ru.wellalix.ceoboard.models.database;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

import ru.wellalix.ceoboard.models.entity.monitor.MonitorSection;

public class MonitorSectionDao extends BaseDaoImpl<MonitorSection, String> {
    protected MonitorSectionDao(ConnectionSource connectionSource, Class<MonitorSection> dataClass) throws SQLException{
        super(connectionSource, dataClass);
    }
}
