/*
 * ORMLite DAO for FrequentlyUsedContact rows, keyed by the String peopleId, adding nothing to the
 * queries BaseDaoImpl provides.
 */
package ru.wellalix.ceoboard.models.database

import com.j256.ormlite.dao.BaseDaoImpl
import com.j256.ormlite.support.ConnectionSource
import ru.wellalix.ceoboard.models.entity.FrequentlyUsedContact

class FrequentlyUsedContactDao protected constructor(connectionSource: ConnectionSource,
                                                     dataClass: Class<FrequentlyUsedContact>) : BaseDaoImpl<FrequentlyUsedContact, String>(connectionSource, dataClass)
