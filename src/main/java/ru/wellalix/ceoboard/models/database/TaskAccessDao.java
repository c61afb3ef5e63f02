/*
 * ORMLite DAO for TaskAccess entities keyed by String that exposes three BaseDaoImpl construction
 * routes rather than only the connection-source one.
 */
package ru.wellalix.ceoboard.models.database;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;

import java.sql.SQLException;

import ru.wellalix.ceoboard.models.entity.tasks.TaskAccess;

public class TaskAccessDao extends BaseDaoImpl<TaskAccess, String> {
    /**
     * Builds the DAO without a connection source, so one has to be set and the DAO initialized
     * before any query runs.
     */
    protected TaskAccessDao(Class<TaskAccess> dataClass) throws SQLException {
        super(dataClass);
    }

    protected TaskAccessDao(ConnectionSource connectionSource, Class<TaskAccess> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    /**
     * Takes the table mapping from the given DatabaseTableConfig instead of reading annotations on
     * the entity class.
     */
    protected TaskAccessDao(ConnectionSource connectionSource, DatabaseTableConfig<TaskAccess> tableConfig) throws SQLException {
        super(connectionSource, tableConfig);
    }
}
