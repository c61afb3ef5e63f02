/*
 * Reads and writes MonitorChildren rows via ORMLite, keyed by String ids, relying entirely on
 * BaseDaoImpl for table mapping, queries, updates and deletes.
 */
package ru.wellalix.ceoboard.models.database;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

import ru.wellalix.ceoboard.models.entity.monitor.MonitorChildren;

public class MonitorChildrenDao extends BaseDaoImpl<MonitorChildren, String> {
    protected MonitorChildrenDao(ConnectionSource connectionSource, Class<MonitorChildren> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }
}
