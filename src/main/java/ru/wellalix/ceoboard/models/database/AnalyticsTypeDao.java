/*
 * ORMLite DAO for AnalyticsType rows keyed by a String id, with no behaviour of its own.
 */
package ru.wellalix.ceoboard.models.database;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

import ru.wellalix.ceoboard.models.entity.AnalyticsType;

public class AnalyticsTypeDao extends BaseDaoImpl<AnalyticsType, String>
{
	/**
	 * Protected constructor; the ConnectionSource and entity class pass straight to BaseDaoImpl.
	 */
	protected AnalyticsTypeDao(ConnectionSource connectionSource, Class<AnalyticsType> dataClass) throws SQLException
	{
		super(connectionSource, dataClass);
	}
}
