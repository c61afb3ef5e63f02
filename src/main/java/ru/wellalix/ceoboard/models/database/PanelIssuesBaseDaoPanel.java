/*
 * Persists PanelIssue entities with String ids and, through PanelDealDetailsBaseDao, can delete
 * all issues sharing one dealId in a single statement.
 */
package ru.wellalix.ceoboard.models.database;

import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

import ru.wellalix.ceoboard.models.entity.panel.PanelIssue;

public class PanelIssuesBaseDaoPanel extends PanelDealDetailsBaseDao<PanelIssue> {

    protected PanelIssuesBaseDaoPanel(ConnectionSource connectionSource, Class<PanelIssue> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }
}
