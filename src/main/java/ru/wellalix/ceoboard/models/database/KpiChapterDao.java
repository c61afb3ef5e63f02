/*
 * ORMLite DAO for KpiChapter rows keyed by a String id, with no behaviour of its own.
 */
package ru.wellalix.ceoboard.models.database;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

import ru.wellalix.ceoboard.models.entity.kpi.KpiChapter;

public class KpiChapterDao extends BaseDaoImpl<KpiChapter, String> {
    /**
     * Protected constructor; the arguments pass straight to BaseDaoImpl.
     */
    protected KpiChapterDao(ConnectionSource connectionSource, Class<KpiChapter> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }
}
