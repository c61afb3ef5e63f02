package ru.wellalix.ceoboard.models.database;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

import ru.wellalix.ceoboard.models.entity.monitor.TrendMonitorPreview;

/**
 * DAO for TrendMonitorPreview rows keyed by repid. All operations come from BaseDaoImpl.
 */
public class TrendMonitorPreviewDao extends BaseDaoImpl<TrendMonitorPreview, String> {
    protected TrendMonitorPreviewDao(ConnectionSource connectionSource, Class<TrendMonitorPreview> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }
}
