/*
 * Keeps one row per person, keyed by peopleId, with requestsCount holding how many times that
 * person was requested. The no-argument constructor lets ORMLite and Jackson create instances and
 * leaves an empty id and a zero count.
 */
package ru.wellalix.ceoboard.models.entity

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

@JsonIgnoreProperties(ignoreUnknown = true)
@Suppress("WeakerAccess")
@DatabaseTable(tableName = "FrequentlyUsedContacts")
class FrequentlyUsedContact {
    companion object {
        const val COLUMN_PEOPLE_ID_NAME = "people_id"
        const val COLUMN_REQUESTS_COUNT_NAME = "requests_count"
    }

    constructor()
    constructor(peopleId: String, requestsCount: Int) {
        this.peopleId = peopleId
        this.requestsCount = requestsCount
    }

    @DatabaseField(
            columnName = COLUMN_PEOPLE_ID_NAME,
            id = true
    )
    var peopleId = ""

    @DatabaseField(
            columnName = COLUMN_REQUESTS_COUNT_NAME
    )
    var requestsCount = 0
}
