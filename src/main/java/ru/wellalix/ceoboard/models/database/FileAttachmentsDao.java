/*
 * ORMLite DAO for FileAttachment rows keyed by a String id, with no behaviour of its own.
 */
package ru.wellalix.ceoboard.models.database;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

import ru.wellalix.ceoboard.models.entity.tasks.FileAttachment;

public class FileAttachmentsDao extends BaseDaoImpl<FileAttachment, String> {
	/**
	 * Protected constructor; the arguments pass straight to BaseDaoImpl.
	 */
	protected FileAttachmentsDao(ConnectionSource connectionSource, Class<FileAttachment> dataClass) throws SQLException {
		super(connectionSource, dataClass);
	}
}
