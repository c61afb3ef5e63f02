/*
 * ORMLite DAO for Division rows keyed by a String id.
 */
package ru.wellalix.ceoboard.models.database;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

import ru.wellalix.ceoboard.models.entity.Division;

public class DivisionDao extends BaseDaoImpl<Division, String> {
	protected DivisionDao(ConnectionSource source, Class<Division> dataClass) throws SQLException {
		super(source, dataClass);
	}

	/**
	 * Delegates to BaseDaoImpl unchanged, so an id with no row yields null, as in the base class.
	 */
	@Override
	public Division queryForId(String id) throws SQLException {
		Division item = super.queryForId(id);

		return item;
	}
}
