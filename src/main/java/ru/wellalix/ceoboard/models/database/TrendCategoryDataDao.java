/*
 * Reads and writes TrendCategoryData entities via ORMLite using String keys; the constructor
 * simply hands its connection source and class to BaseDaoImpl, which does the rest.
 */
package ru.wellalix.ceoboard.models.database;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

import ru.wellalix.ceoboard.models.entity.trend.TrendCategoryData;

public class TrendCategoryDataDao extends BaseDaoImpl<TrendCategoryData, String> {
    protected TrendCategoryDataDao(ConnectionSource connectionSource, Class<TrendCategoryData> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }
}
