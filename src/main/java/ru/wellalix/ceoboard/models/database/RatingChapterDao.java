/*
 * Gives ORMLite access to RatingChapter entities keyed by String, with table mapping and every
 * create, query, update and delete call supplied by BaseDaoImpl.
 */
package ru.wellalix.ceoboard.models.database;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

import ru.wellalix.ceoboard.models.entity.rating.RatingChapter;

public class RatingChapterDao extends BaseDaoImpl<RatingChapter, String> {
    protected RatingChapterDao(ConnectionSource connectionSource, Class<RatingChapter> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }
}
