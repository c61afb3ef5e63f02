/*
 * ORMLite DAO for BusinessProcessType rows keyed by a String id, adding nothing to BaseDaoImpl.
 */
package ru.wellalix.ceoboard.models.database;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

import ru.wellalix.ceoboard.models.entity.tasks.business_processes.BusinessProcessType;

public class BuisnessProcessTypeDao extends BaseDaoImpl<BusinessProcessType, String> {
	/**
	 * Protected, so only this package or a subclass can construct it directly.
	 */
	protected BuisnessProcessTypeDao(ConnectionSource connectionSource, Class<BusinessProcessType> dataClass) throws SQLException {
		super(connectionSource, dataClass);
	}
}
