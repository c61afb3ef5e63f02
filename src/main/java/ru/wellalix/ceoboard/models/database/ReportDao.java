/*
 * ORMLite DAO for Report entities keyed by String ids, forwarding its connection source and entity
 * class to BaseDaoImpl, which provides every operation.
 */
package ru.wellalix.ceoboard.models.database;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

import ru.wellalix.ceoboard.models.entity.Report;

public class ReportDao extends BaseDaoImpl<Report, String> {
    protected ReportDao(ConnectionSource connectionSource, Class<Report> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }
}
