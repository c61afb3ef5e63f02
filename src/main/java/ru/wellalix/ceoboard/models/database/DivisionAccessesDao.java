/*
 * ORMLite DAO for DivisionAccess rows keyed by a String id, adding nothing to BaseDaoImpl.
 */
package ru.wellalix.ceoboard.models.database;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

import ru.wellalix.ceoboard.models.entity.orders.division_access.DivisionAccess;

public class DivisionAccessesDao extends BaseDaoImpl<DivisionAccess, String> {
    /**
     * Public, unlike most DAOs here, so code outside the package can construct it.
     */
    public DivisionAccessesDao(ConnectionSource source, Class<DivisionAccess> dataClass) throws SQLException {
        super(source, dataClass);
    }
}
