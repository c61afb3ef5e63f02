/*
 * ORMLite DAO for Group rows keyed by a String id.
 */
package ru.wellalix.ceoboard.models.database;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

import ru.wellalix.ceoboard.models.entity.Group;

public class GroupDao extends BaseDaoImpl<Group, String> {
	protected GroupDao(ConnectionSource source, Class<Group> dataClass) throws SQLException {
		super(source, dataClass);
	}

	/**
	 * Delegates to BaseDaoImpl unchanged, so an id with no row yields null, as in the base class.
	 */
	@Override
	public Group queryForId(String id) throws SQLException {
		Group item = super.queryForId(id);

		return item;
	}
}
