/*
 * ORMLite data access for TrendCategory entities identified by String ids, with no queries or
 * overrides beyond what BaseDaoImpl already provides to callers.
 */
package ru.wellalix.ceoboard.models.database;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

import ru.wellalix.ceoboard.models.entity.trend.TrendCategory;

public class TrendCategoryDao extends BaseDaoImpl<TrendCategory, String> {
    protected TrendCategoryDao(ConnectionSource connectionSource, Class<TrendCategory> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }
}
