/*
 * ORMLite DAO for PanelResultsMonitorPreview entities keyed by String; it extends BaseDaoImpl
 * directly, so it lacks the deal-id bulk delete that the panel detail DAOs inherit.
 */
package ru.wellalix.ceoboard.models.database;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

import ru.wellalix.ceoboard.models.entity.monitor.PanelResultsMonitorPreview;

public class PanelResultsMonitorPreviewDao extends BaseDaoImpl<PanelResultsMonitorPreview, String> {
    protected PanelResultsMonitorPreviewDao(ConnectionSource connectionSource, Class<PanelResultsMonitorPreview> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }
}
