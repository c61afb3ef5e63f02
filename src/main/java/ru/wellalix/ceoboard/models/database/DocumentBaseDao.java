/*
 * ORMLite DAO for DocumentBase rows keyed by a String id, with no behaviour of its own.
 */
package ru.wellalix.ceoboard.models.database;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

import ru.wellalix.ceoboard.models.entity.DocumentBase;

public class DocumentBaseDao extends BaseDaoImpl<DocumentBase, String> {
	/**
	 * Protected constructor; the arguments pass straight to BaseDaoImpl.
	 */
	protected DocumentBaseDao(ConnectionSource connectionSource, Class<DocumentBase> dataClass) throws SQLException {
		super(connectionSource, dataClass);
	}
}
