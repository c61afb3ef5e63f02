/*
 * ORMLite DAO for KpiPoint rows keyed by a String id, with no behaviour of its own.
 */
package ru.wellalix.ceoboard.models.database;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

import ru.wellalix.ceoboard.models.entity.kpi.KpiPoint;

public class KpiPointDao extends BaseDaoImpl<KpiPoint, String> {
    /**
     * Protected constructor; the arguments pass straight to BaseDaoImpl.
     */
    protected KpiPointDao(ConnectionSource connectionSource, Class<KpiPoint> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }
}
