/*
 * ORMLite DAO for TrendCategoryDataPoint entities keyed by String; each create, query, update or
 * delete is the unchanged BaseDaoImpl implementation, with nothing overridden.
 */
package ru.wellalix.ceoboard.models.database;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

import ru.wellalix.ceoboard.models.entity.trend.TrendCategoryDataPoint;

public class TrendCategoryDataPointDao extends BaseDaoImpl<TrendCategoryDataPoint, String> {
    protected TrendCategoryDataPointDao(ConnectionSource connectionSource, Class<TrendCategoryDataPoint> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }
}
