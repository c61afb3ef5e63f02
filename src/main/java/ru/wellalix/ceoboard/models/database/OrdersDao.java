/*
 * ORMLite data access for Order entities identified by String ids; it only forwards its
 * constructor arguments to BaseDaoImpl and defines no queries.
 */
package ru.wellalix.ceoboard.models.database;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

import ru.wellalix.ceoboard.models.entity.orders.Order;

public class OrdersDao extends BaseDaoImpl<Order, String> {
    protected OrdersDao(ConnectionSource connectionSource, Class<Order> dataClass) throws SQLException{
        super(connectionSource, dataClass);
    }
}
