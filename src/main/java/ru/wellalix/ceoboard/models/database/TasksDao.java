/*
 * Gives ORMLite access to Task entities keyed by String ids, with all persistence operations
 * inherited from BaseDaoImpl and no queries of its own.
 */
package ru.wellalix.ceoboard.models.database;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

import ru.wellalix.ceoboard.models.entity.tasks.Task;

public class TasksDao extends BaseDaoImpl<Task, String> {
    protected TasksDao(ConnectionSource connectionSource, Class<Task> dataClass) throws  SQLException {
        super(connectionSource, dataClass);
    }
}
