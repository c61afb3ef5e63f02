/*
 * ORMLite DAO for PanelDeal entities keyed by String; unlike the fact, issue and result DAOs it
 * extends BaseDaoImpl directly and has no bulk delete by deal id.
 */
package ru.wellalix.ceoboard.models.database;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

import ru.wellalix.ceoboard.models.entity.panel.PanelDeal;

public class PanelDealsDao extends BaseDaoImpl<PanelDeal, String> {
    
    protected PanelDealsDao(ConnectionSource connectionSource, Class<PanelDeal> dataClass) throws SQLException{
        super(connectionSource, dataClass);
    }
}
