/*
 * Persists RatingValues entities via ORMLite using String ids; it adds no queries, leaving callers
 * to the generic BaseDaoImpl methods such as queryForId and update.
 */
package ru.wellalix.ceoboard.models.database;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

import ru.wellalix.ceoboard.models.entity.rating.RatingValues;

public class RatingValuesDao extends BaseDaoImpl<RatingValues, String> {
    protected RatingValuesDao(ConnectionSource connectionSource, Class<RatingValues> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }
}
