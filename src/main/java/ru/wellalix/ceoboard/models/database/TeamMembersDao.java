/*
 * Persists TeamMember entities through ORMLite keyed by String, relying on BaseDaoImpl for table
 * mapping, queries, inserts, updates and deletes.
 */
package ru.wellalix.ceoboard.models.database;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

import ru.wellalix.ceoboard.models.entity.TeamMember;

public class TeamMembersDao extends BaseDaoImpl<TeamMember, String> {
    protected TeamMembersDao(ConnectionSource connectionSource, Class<TeamMember> dataClass) throws SQLException{
        super(connectionSource, dataClass);
    }
}
