/*
 * Gives ORMLite database access to KpiSeries records identified by String keys, inheriting every
 * query, insert, update and delete from BaseDaoImpl unchanged.
 */
package ru.wellalix.ceoboard.models.database;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

import ru.wellalix.ceoboard.models.entity.kpi.KpiSeries;

public class KpiSeriesDao extends BaseDaoImpl<KpiSeries, String> {

    protected KpiSeriesDao(ConnectionSource connectionSource, Class<KpiSeries> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }
}
