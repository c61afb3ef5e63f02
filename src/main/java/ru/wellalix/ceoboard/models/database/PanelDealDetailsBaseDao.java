/*
 * Shared ORMLite base for String-keyed entities tied to a deal: each subclass fixes the entity
 * type T and inherits a bulk delete by deal id.
 */
package ru.wellalix.ceoboard.models.database;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

public class PanelDealDetailsBaseDao<T> extends BaseDaoImpl<T, String> {

    protected PanelDealDetailsBaseDao(ConnectionSource connectionSource, Class<T> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    /**
     * Deletes every row of T whose dealId column equals the argument in one DELETE statement; T's
     * table needs a dealId column, and the row count delete() returns is discarded.
     */
    public void removeAllByDealId(String dealId) throws SQLException {
        DeleteBuilder<T, String> deleteBuilder = deleteBuilder();
        deleteBuilder.where().eq("dealId", dealId);

        deleteBuilder.delete();
    }
}
