/*
 * Reads and writes ReportDetail entities through ORMLite with String keys; nothing beyond
 * BaseDaoImpl's inherited operations is defined or overridden.
 */
package ru.wellalix.ceoboard.models.database;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

import ru.wellalix.ceoboard.models.entity.ReportDetail;

public class ReportDetailDao extends BaseDaoImpl<ReportDetail, String> {
    protected ReportDetailDao(ConnectionSource connectionSource, Class<ReportDetail> dataClass) throws SQLException{
        super(connectionSource, dataClass);
    }
}
