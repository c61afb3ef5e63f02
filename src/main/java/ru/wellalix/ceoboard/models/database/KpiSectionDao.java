/*
 * ORMLite DAO for KpiSection rows keyed by a String id, with no behaviour of its own.
 */
package ru.wellalix.ceoboard.models.database;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

import ru.wellalix.ceoboard.models.entity.kpi.KpiSection;

public class KpiSectionDao extends BaseDaoImpl<KpiSection, String> {
    /**
     * Protected constructor; the arguments pass straight to BaseDaoImpl.
     */
    protected KpiSectionDao(ConnectionSource connectionSource, Class<KpiSection> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }
}
