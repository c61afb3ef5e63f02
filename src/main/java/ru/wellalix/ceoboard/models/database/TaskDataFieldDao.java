/*
 * ORMLite DAO for TaskDataField entities with String ids; every create, query, update and delete
 * call comes unchanged from BaseDaoImpl, with no overrides.
 */
package ru.wellalix.ceoboard.models.database;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

import ru.wellalix.ceoboard.models.entity.tasks.events.TaskDataField;

public class TaskDataFieldDao extends BaseDaoImpl<TaskDataField, String> {
    protected TaskDataFieldDao(ConnectionSource connectionSource, Class<TaskDataField> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }
}
