/*
 * ORMLite DAO for PanelFact entities, gaining removeAllByDealId from PanelDealDetailsBaseDao so
 * all facts of one deal can be cleared in a single delete.
 */
package ru.wellalix.ceoboard.models.database;

import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

import ru.wellalix.ceoboard.models.entity.panel.PanelFact;

public class PanelFactsBaseDaoPanel extends PanelDealDetailsBaseDao<PanelFact> {

    protected PanelFactsBaseDaoPanel(ConnectionSource connectionSource, Class<PanelFact> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }
}
