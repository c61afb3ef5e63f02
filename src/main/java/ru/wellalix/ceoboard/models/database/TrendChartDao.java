/*
 * Stores and loads TrendChart entities through ORMLite with String ids, adding nothing beyond the
 * generic BaseDaoImpl operations and its forwarding constructor.
 */
package ru.wellalix.ceoboard.models.database;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

import ru.wellalix.ceoboard.models.entity.trend.TrendChart;

public class TrendChartDao extends BaseDaoImpl<TrendChart, String> {
    protected TrendChartDao(ConnectionSource connectionSource, Class<TrendChart> dataClass) throws SQLException{
        super(connectionSource, dataClass);
    }
}
