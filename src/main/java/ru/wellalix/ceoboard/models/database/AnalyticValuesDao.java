/*
 * ORMLite DAO for AnalyticsElement rows keyed by a String id, adding nothing to BaseDaoImpl.
 */
package ru.wellalix.ceoboard.models.database;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

import ru.wellalix.ceoboard.models.entity.AnalyticsElement;

public class AnalyticValuesDao extends BaseDaoImpl<AnalyticsElement, String> {
    /**
     * Protected, so only this package or a subclass can construct it directly.
     */
    protected AnalyticValuesDao(ConnectionSource connectionSource, Class<AnalyticsElement> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }
}
