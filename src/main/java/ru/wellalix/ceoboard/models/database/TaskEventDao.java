/*
 * Stores and queries TaskEvent entities through ORMLite by String id, adding nothing to
 * BaseDaoImpl beyond a constructor that forwards its arguments.
 */
package ru.wellalix.ceoboard.models.database;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

import ru.wellalix.ceoboard.models.entity.tasks.events.TaskEvent;

public class TaskEventDao extends BaseDaoImpl<TaskEvent, String>
{
    protected TaskEventDao(ConnectionSource connectionSource, Class<TaskEvent> dataClass) throws  SQLException {
        super(connectionSource, dataClass);
    }
}
