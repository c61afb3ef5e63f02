package ru.wellalix.ceoboard.models.entity.orders.division_access;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * The rights a whole division has on a document. Only its table is created; accesses of tasks
 * and orders are kept as TaskAccess rows.
 */
@DatabaseTable(tableName = "division_accesses")
public class DivisionAccess {

    @DatabaseField(id = true)
    private String id;

    @DatabaseField
    private String divisionId;

    @DatabaseField
    private Rights rights;

    public DivisionAccess() {
    }
}
