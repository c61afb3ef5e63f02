/*
 * Stores and loads OrderAuditor entities with ORMLite using String keys, delegating table mapping
 * and every create, query, update and delete to BaseDaoImpl.
 */
package ru.wellalix.ceoboard.models.database;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

import ru.wellalix.ceoboard.models.entity.orders.people.OrderAuditor;

public class OrderAuditorsDao extends BaseDaoImpl<OrderAuditor, String> {
    protected OrderAuditorsDao(ConnectionSource connectionSource, Class<OrderAuditor> dataClass) throws SQLException{
        super(connectionSource, dataClass);
    }
}
