/*
 * ORMLite DAO for Contacts rows keyed by a String id.
 */
package ru.wellalix.ceoboard.models.database;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

import ru.wellalix.ceoboard.models.entity.Contacts;

public class ContactDao extends BaseDaoImpl<Contacts, String> {

	protected ContactDao(ConnectionSource source, Class<Contacts> dataClass) throws SQLException {
		super(source, dataClass);
	}

	/**
	 * Delegates to BaseDaoImpl unchanged, so an id with no row yields null, as in the base class.
	 */
	@Override
	public Contacts queryForId(String id) throws SQLException {
		Contacts item = super.queryForId(id);

		return item;
	}
}
