/*
 * Holds the contact selection for sharing a report and sends share-list queries to the server.
 * Selected contacts live in one mutable list inside a relay: each change mutates that list in
 * place and re-emits the same instance so subscribers are notified. A separate flag relay marks an
 * add request. addContacts sets the flag, and errorWhileAdding (which keeps the selection) or
 * contactsAdded (which clears it) resets it.
 */
package ru.wellalix.ceoboard.models.data.repositories

import com.jakewharton.rxrelay2.BehaviorRelay

import io.reactivex.Single

import retrofit2.converter.jackson.JacksonConverterFactory

import ru.wellalix.ceoboard.models.database.ContactSearchResult
import ru.wellalix.ceoboard.models.entity.User
import ru.wellalix.ceoboard.models.retrofit_service.Querys
import ru.wellalix.ceoboard.models.retrofit_service.body.GetShareListRequest
import ru.wellalix.ceoboard.models.retrofit_service.body.UpdateShareListRequest

class ReportShareDataRepository(var user: User) {

    val contactsListToAdd = BehaviorRelay.createDefault<MutableList<ContactSearchResult>>(ArrayList())

    val addContacts = BehaviorRelay.createDefault(false)

    fun addContactToList(contact: ContactSearchResult) {
        contactsListToAdd.value.add(contact)
        contactsListToAdd.accept(contactsListToAdd.value)
    }

    fun removeContactFromList(contact: ContactSearchResult) {
        contactsListToAdd.value.remove(contact)
        contactsListToAdd.accept(contactsListToAdd.value)
    }

    /**
     * The relay starts with false, so this has a value from construction on.
     */
    fun canAdd(): Boolean? {
        return addContacts.value
    }

    fun addContacts() {
        addContacts.accept(true)
        // Re-emits the unchanged list so list subscribers also react to the flag change.
        contactsListToAdd.accept(contactsListToAdd.value)
    }

    fun errorWhileAdding() {
        addContacts.accept(false)
        contactsListToAdd.accept(contactsListToAdd.value)
    }

    fun contactsAdded() {
        addContacts.accept(false)
        contactsListToAdd.value.clear()
        contactsListToAdd.accept(contactsListToAdd.value)
    }

    /**
     * A new API client is built from the user's password and address on every call.
     */
    fun updateShareList(reportId: String, groupIds: List<String>, userIds: List<String>): Single<UpdateShareListRequest.Response> {
        return Querys.createApi(user.password, user.address, JacksonConverterFactory.create())
                .updateShareList(UpdateShareListRequest(reportId, groupIds, userIds))
    }

    fun getShareList(reportId: String): Single<GetShareListRequest.Response> {
        return Querys.createApi(user.password, user.address, JacksonConverterFactory.create())
                .getShareList(reportId)
    }
}
