/*
 * ORMLite DAO for BusinessProcessTemplate rows keyed by a String id, with a bulk clear added.
 */
package ru.wellalix.ceoboard.models.database;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

import ru.wellalix.ceoboard.models.entity.tasks.business_processes.BusinessProcessTemplate;

public class BuisnessProcessTemplateDao extends BaseDaoImpl<BusinessProcessTemplate, String> {
	protected BuisnessProcessTemplateDao(ConnectionSource connectionSource, Class<BusinessProcessTemplate> dataClass) throws SQLException {
		super(connectionSource, dataClass);
	}


	/**
	 * Removes every row of the BusinessProcessTemplate table through this DAO's connection source.
	 * The deleted-row count returned by clearTable is discarded, and SQL failures propagate to the
	 * caller.
	 */
	public void deleteAll() throws SQLException {
		TableUtils.clearTable(getConnectionSource(), BusinessProcessTemplate.class);
	}
}
