/*
 * ORMLite DAO for PanelResult entities with String ids; removeAllByDealId, inherited from
 * PanelDealDetailsBaseDao, removes every result row for a given deal at once.
 */
package ru.wellalix.ceoboard.models.database;

import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

import ru.wellalix.ceoboard.models.entity.panel.PanelResult;

public class PanelResultsBaseDaoPanel extends PanelDealDetailsBaseDao<PanelResult> {

    protected PanelResultsBaseDaoPanel(ConnectionSource connectionSource, Class<PanelResult> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }
}
