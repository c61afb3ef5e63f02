/*
 * Stores and loads KpiValue records through ORMLite using String primary keys; the class only
 * forwards its connection source and entity class to BaseDaoImpl.
 */
package ru.wellalix.ceoboard.models.database;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

import ru.wellalix.ceoboard.models.entity.kpi.KpiValue;

public class KpiValueDao extends BaseDaoImpl<KpiValue, String> {

    protected KpiValueDao(ConnectionSource connectionSource, Class<KpiValue> dataClass) throws SQLException{
        super(connectionSource, dataClass);
    }

}
