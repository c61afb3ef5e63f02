/*
 * ORMLite DAO for DeadlineChangeReason rows keyed by a String id, adding nothing to BaseDaoImpl.
 */
package ru.wellalix.ceoboard.models.database;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

import ru.wellalix.ceoboard.models.entity.DeadlineChangeReason;

public class DeadlineChangeReasonDao extends BaseDaoImpl<DeadlineChangeReason, String> {
    /**
     * Protected, so only this package or a subclass can construct it directly.
     */
    protected DeadlineChangeReasonDao(ConnectionSource connectionSource, Class<DeadlineChangeReason> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }
}
