/*
 * Persists LinkedChapter entities through ORMLite with String ids; the constructor just hands the
 * connection source and mapped class to BaseDaoImpl, which supplies all operations.
 */
package ru.wellalix.ceoboard.models.database;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

import ru.wellalix.ceoboard.models.entity.LinkedChapter;

public class LinkedChapterDao extends BaseDaoImpl<LinkedChapter, String> {
    protected LinkedChapterDao(ConnectionSource connectionSource, Class<LinkedChapter> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }
}
