/*
 * ORMLite DAO for OrderAssignee entities keyed by String; all querying, saving and deleting is
 * inherited from BaseDaoImpl without any overrides or extra queries.
 */
package ru.wellalix.ceoboard.models.database;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

import ru.wellalix.ceoboard.models.entity.orders.people.OrderAssignee;

public class OrderAssigneesDao extends BaseDaoImpl<OrderAssignee, String> {
    protected OrderAssigneesDao(ConnectionSource connectionSource, Class<OrderAssignee> dataClass) throws SQLException{
        super(connectionSource, dataClass);
    }
}
