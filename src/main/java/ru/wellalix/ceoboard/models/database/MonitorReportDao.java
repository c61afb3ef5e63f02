/*
 * ORMLite data access for MonitorReport entities keyed by String ids; the protected constructor
 * lets only this package and subclasses create it directly.
 */
package ru.wellalix.ceoboard.models.database;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

import ru.wellalix.ceoboard.models.entity.monitor.MonitorReport;

public class MonitorReportDao extends BaseDaoImpl<MonitorReport, String> {
    protected MonitorReportDao(ConnectionSource connectionSource, Class<MonitorReport> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }
}
