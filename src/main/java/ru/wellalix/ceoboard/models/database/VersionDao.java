package ru.wellalix.ceoboard.models.database;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

import ru.wellalix.ceoboard.models.entity.VersionEntity;

/**
 * ORMLite DAO for VersionEntity rows keyed by the data set id.
 */
public class VersionDao extends BaseDaoImpl<VersionEntity, String> {
    protected VersionDao(ConnectionSource connectionSource, Class<VersionEntity> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }
}
