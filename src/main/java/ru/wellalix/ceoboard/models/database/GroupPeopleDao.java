/*
 * ORMLite DAO for GroupPeople rows keyed by a String id.
 */
package ru.wellalix.ceoboard.models.database;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

import ru.wellalix.ceoboard.models.entity.GroupPeople;

public class GroupPeopleDao extends BaseDaoImpl<GroupPeople, String> {
	protected GroupPeopleDao(ConnectionSource source, Class<GroupPeople> dataClass) throws SQLException {
		super(source, dataClass);
	}

	/**
	 * Plain delegation to BaseDaoImpl. An id with no matching row yields null, and SQL failures
	 * propagate.
	 */
	@Override
	public GroupPeople queryForId(String id) throws SQLException {
		GroupPeople item = super.queryForId(id);

		return item;
	}
}
