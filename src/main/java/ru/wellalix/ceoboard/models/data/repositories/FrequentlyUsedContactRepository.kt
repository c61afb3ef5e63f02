/*
 * Counts how often each person is used as a contact in a local database table and turns the
 * most-used ids back into People objects. useContact adds one to the stored count per call.
 * getFrequentlyUsedContacts reads the top ids by count, then picks those people out of the data
 * manager's cached list.
 */
package ru.wellalix.ceoboard.models.data.repositories

import io.reactivex.Observable
import io.reactivex.Single
import ru.wellalix.ceoboard.models.data.DataManager
import ru.wellalix.ceoboard.models.database.DatabaseHelper
import ru.wellalix.ceoboard.models.entity.FrequentlyUsedContact
import ru.wellalix.ceoboard.models.entity.People
import java.sql.SQLException

class FrequentlyUsedContactRepository (val dataManager: DataManager) {

    private val databaseHelper: DatabaseHelper = dataManager.database.databaseHelper

    /**
     * Synchronized so that concurrent read-add-write cycles on one id don't lose increments: a
     * stored count of 3 becomes 4, and a missing row starts at 1.
     */
    @Synchronized
    fun useContact(peopleId: String) {
        val newContact = FrequentlyUsedContact(peopleId, 1)
        val oldContact = databaseHelper.frequentlyUsedContactDao.queryForId(peopleId)
        if (oldContact != null) newContact.requestsCount = newContact.requestsCount + oldContact.requestsCount
        databaseHelper.frequentlyUsedContactDao.createOrUpdate(newContact)
    }

    fun useContacts(peopleIds: List<String>) {
        for (peopleId: String in peopleIds) useContact(peopleId)
    }

    @Throws(SQLException::class)
    fun deleteContacts(peopleIds: List<String>?) {
        if (peopleIds != null) databaseHelper.frequentlyUsedContactDao.deleteIds(peopleIds)
    }

    fun getFrequentlyUsedContacts(count: Long): Single<MutableList<People>> {
        return Single.create<MutableList<String>> { emitter ->
            val userIds: MutableList<String> = databaseHelper.frequentlyUsedContactDao.queryBuilder()
                    .apply {
                        orderBy("requests_count", false)
                        limit(count)
                    }.query().run {
                        val userIds: ArrayList<String> = ArrayList(size)
                        for(item in this) userIds.add(item.peopleId)
                        userIds
                    }
            emitter.onSuccess(userIds)
        }
                .flatMap { userIds -> getPeopleByIds(userIds) }
    }

    /**
     * The result follows the cached list's order, not the count order, and ids not found in the
     * cache are dropped.
     */
    private fun getPeopleByIds(userIds: List<String>): Single<MutableList<People>> {
        return dataManager.getCachedPeoples()
                .flatMapObservable { people -> Observable.fromIterable(people) }
                .filter { people -> userIds.contains(people.id) }
                .toList()
    }
}
