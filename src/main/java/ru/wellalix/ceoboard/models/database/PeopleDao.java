/*
 * ORMLite DAO for People entities keyed by String, differing from BaseDaoImpl only in how a lookup
 * by id treats a null key.
 */
package ru.wellalix.ceoboard.models.database;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

import ru.wellalix.ceoboard.models.entity.People;

public class PeopleDao extends BaseDaoImpl<People, String> {
    protected PeopleDao(ConnectionSource source, Class<People> dataClass) throws SQLException{
        super(source, dataClass);
    }

    @Override
    public People queryForId(String s) throws SQLException {
        // A null id returns null before any database call, so it gives the same result as an id
        // with no matching row.
        if (s == null) {
            return null;
        }

        return super.queryForId(s);
    }
}
