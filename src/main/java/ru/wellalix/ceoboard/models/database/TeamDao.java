/*
 * ORMLite DAO for Team entities with String ids; construction, table mapping and every database
 * operation are handled by BaseDaoImpl.
 */
package ru.wellalix.ceoboard.models.database;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

import ru.wellalix.ceoboard.models.entity.Team;

public class TeamDao extends BaseDaoImpl<Team, String> {
    protected TeamDao(ConnectionSource connectionSource, Class<Team> dataClass) throws SQLException{
        super(connectionSource, dataClass);
    }
}
