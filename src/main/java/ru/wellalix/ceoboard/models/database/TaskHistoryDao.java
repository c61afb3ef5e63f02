/*
 * ORMLite DAO for TaskHistoryItem entities keyed by String; it forwards the connection source and
 * entity class to BaseDaoImpl and defines no extra queries.
 */
package ru.wellalix.ceoboard.models.database;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

import ru.wellalix.ceoboard.models.entity.tasks.TaskHistoryItem;

public class TaskHistoryDao extends BaseDaoImpl<TaskHistoryItem, String> {
    protected TaskHistoryDao(ConnectionSource connectionSource, Class<TaskHistoryItem> dataClass) throws  SQLException {
        super(connectionSource, dataClass);
    }
}
