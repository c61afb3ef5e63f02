/*
 * Stores OrderPeople records for an order's assignees in the orderAssignees table, adding no
 * fields.
 */
package ru.wellalix.ceoboard.models.entity.orders.people;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.j256.ormlite.table.DatabaseTable;

@JsonIgnoreProperties(ignoreUnknown = true)
@DatabaseTable(tableName = "orderAssignees")
public class OrderAssignee extends OrderPeople {
}
