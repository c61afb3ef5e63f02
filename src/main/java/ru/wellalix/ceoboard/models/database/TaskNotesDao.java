/*
 * ORMLite DAO for TaskNote entities; unlike the other task DAOs its id type is Long, so queryForId
 * and deleteById take Long keys.
 */
package ru.wellalix.ceoboard.models.database;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

import ru.wellalix.ceoboard.models.entity.tasks.TaskNote;

public class TaskNotesDao extends BaseDaoImpl<TaskNote, Long> {
    protected TaskNotesDao(ConnectionSource connectionSource, Class<TaskNote> dataClass) throws  SQLException {
        super(connectionSource, dataClass);
    }
}
