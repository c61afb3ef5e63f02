/*
 * ORMLite access object for Link entities with String ids, adding nothing beyond the generic
 * create, query, update and delete support of BaseDaoImpl.
 */
package ru.wellalix.ceoboard.models.database;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

import ru.wellalix.ceoboard.models.entity.Link;

public class LinkDao  extends BaseDaoImpl<Link, String> {
    protected LinkDao(ConnectionSource connectionSource, Class<Link> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }
}
