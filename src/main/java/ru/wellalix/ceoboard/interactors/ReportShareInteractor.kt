/*
 * Manages the sharing list of one report: it loads the current shared users and groups, resolves
 * their ids against the account's cached people and groups, and merges them with contacts picked
 * for adding into a flat list of headers and rows. The users and groups lists hold the current
 * owners, while usersToAdd and groupsToAdd hold pending picks. The relay pushes owner changes into
 * getContactsToShow. Removal is optimistic: deleteFromList changes the local lists first, then
 * updateShareList with ACTION_DELETE_USER sends the rest and puts the entry back if the request
 * fails.
 */
package ru.wellalix.ceoboard.interactors

import com.jakewharton.rxrelay2.BehaviorRelay

import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.functions.BiFunction

import java.util.Collections
import java.util.UUID

import ru.wellalix.ceoboard.MyApp
import ru.wellalix.ceoboard.models.data.DataManager
import ru.wellalix.ceoboard.models.data.repositories.ReportShareDataRepository
import ru.wellalix.ceoboard.models.database.ContactSearchResult
import ru.wellalix.ceoboard.models.entity.Group
import ru.wellalix.ceoboard.models.entity.People
import ru.wellalix.ceoboard.models.retrofit_service.body.UpdateShareListRequest

class ReportShareInteractor constructor(private val reportId: String) {

    /**
     * Both are read from the account that is current when the interactor is built, so a later
     * account switch does not reach this instance.
     */
    private var reportShareDataRepository: ReportShareDataRepository =
        MyApp.getApp().accountManager.currentAccount.reportShareDataRepository
    private var dataManager: DataManager =
        MyApp.getApp().accountManager.currentAccount.dataManager

    /**
     * Current owners of the report. They start empty and are replaced wholesale after a load and
     * after a successful add.
     */
    private var groups: MutableList<Group> = Collections.synchronizedList(ArrayList())
    private var users: MutableList<People> = Collections.synchronizedList(ArrayList())

    private var groupsToAdd: MutableList<Group> = Collections.synchronizedList(ArrayList())
    private var usersToAdd: MutableList<People> = Collections.synchronizedList(ArrayList())

    /**
     * The last owner removed by deleteFromList and its former index, kept so a failed delete can
     * reinsert it; -1 means nothing is pending.
     */
    private var ownerToDelete: Any? = null
    private var ownerToDeletePosition: Int = -1

    /**
     * Holds the latest owner pair, and replays it to each new subscriber.
     */
    private val addedPeoplesAndGroupsToShow = BehaviorRelay.create<Pair<List<People>, List<Group>>>()

    /**
     * combineLatest emits only once both the relay and the pending-contact stream have emitted.
     * Example: owner Anna plus pending Anna and Boris sorts to Anna, Anna, Boris, and distinctBy
     * keeps the first Anna, giving a "Сотрудники" header with count 2 and two rows.
     */
    fun getContactsToShow(): Observable<List<ContactSearchResult>> = Observable.combineLatest(
        addedPeoplesAndGroupsToShow,
        getShareDataToAdd(),
        BiFunction {
            accessOwners: Pair<List<People>, List<Group>>,
                waitingAddAccess: Pair<List<People>, List<Group>> ->

            val usersToShow = mutableListOf<People>().apply {
                addAll(accessOwners.first)
                addAll(waitingAddAccess.first)
                sortBy { it.name }
            }
            val groupsToShow = mutableListOf<Group>().apply {
                addAll(accessOwners.second)
                addAll(waitingAddAccess.second)
                sortBy { it.title }
            }
            return@BiFunction getListToShow(
                usersToShow.distinctBy { it.id },
                groupsToShow.distinctBy { it.id })
        }
    )

    /**
     * The same id lists feed both lookups, and the resolved pair becomes the owner state and is
     * published to the relay.
     */
    fun getShareDataByReportId(): Single<Pair<List<People>, List<Group>>> =
        reportShareDataRepository.getShareList(reportId)
            .flatMap {
                Single.zip(
                    getPeopleByIds(it.userIds),
                    getGroupsByIds(it.groupIds)
                ) { peoples, groups ->
                    Pair(peoples, groups)
                }
            }
            .doOnSuccess {
                // The casts rely on toList producing mutable lists, because later steps add to and
                // remove from these lists.
                users = it.first as MutableList<People>
                groups = it.second as MutableList<Group>
                addedPeoplesAndGroupsToShow.accept(it)
            }

    fun addItemsToShareList(): Single<UpdateShareListRequest.Response> {
        // Sends existing plus pending ids without removing duplicates; local duplicates are only
        // dropped after success.
        val list = groups.map { it.id }.plus(groupsToAdd.map { it.id })
        val userIds = users.map { it.id }.plus(usersToAdd.map { it.id })
        return updateShareList(
            ACTION_ADD_USERS,
            list,
            userIds)
    }

    /**
     * The default arguments send the current owners, so after deleteFromList a call with only
     * ACTION_DELETE_USER sends the shortened lists.
     */
    fun updateShareList(
        actionType: Int,
        groupIds: List<String> = groups.map { it.id },
        userIds: List<String> = users.map { it.id }
    ): Single<UpdateShareListRequest.Response> =
        reportShareDataRepository
            .updateShareList(reportId, groupIds, userIds)
            .doOnSuccess {
                // Throwing inside doOnSuccess turns a server-side failure into an error, so the
                // doOnError branch runs for it too.
                if (!it.isSuccessful())
                    throw java.lang.Exception(it.error?.description)
                when (actionType) {
                    ACTION_ADD_USERS -> {
                        // Pending picks are merged in only after the server accepts them, and
                        // deduplicated by id.
                        users.addAll(usersToAdd)
                        users = users.distinctBy { it.id }.toMutableList()

                        groups.addAll(groupsToAdd)
                        groups = groups.distinctBy { it.id }.toMutableList()

                        usersToAdd.clear()
                        groupsToAdd.clear()
                        reportShareDataRepository.contactsAdded()
                    }
                }
            }
            .doOnError {
                when (actionType) {
                    ACTION_DELETE_USER -> {
                        // Put the removed owner back where it was
                        if (ownerToDelete is People) {
                            // Reinsertion uses the saved index, so it lands back in place only if
                            // the lists were not changed between the delete and the failure.
                            users.add(ownerToDeletePosition, ownerToDelete as People)
                        } else if (ownerToDelete is Group) {
                            groups.add(ownerToDeletePosition, ownerToDelete as Group)
                        }
                        ownerToDelete = null
                        ownerToDeletePosition = -1
                        addedPeoplesAndGroupsToShow.accept(Pair(users, groups))
                    }
                    ACTION_ADD_USERS -> {
                        reportShareDataRepository
                            .errorWhileAdding()
                    }
                }
            }

    /**
     * Does nothing if the id is not found. It only changes local state and the display, so the
     * server call must follow separately.
     */
    fun deleteFromList(id: String) {
        ownerToDelete = getOwnerFromList(id)
        ownerToDelete?.let {
            if (it is People) {
                ownerToDeletePosition = users.indexOf(it)
                users.remove(it)
            }
            if (it is Group) {
                ownerToDeletePosition = groups.indexOf(it)
                groups.remove(it)
            }
            addedPeoplesAndGroupsToShow.accept(Pair(users, groups))
        }
    }

    /**
     * Each emission of picked contacts is resolved against both people and groups using the same
     * uuid list. Whichever cache holds a given id supplies it.
     */
    private fun getShareDataToAdd() = reportShareDataRepository.contactsListToAdd
        .flatMap {
            Observable.zip(
                getPeopleByIds(it.map { it.uuid }).toObservable(),
                getGroupsByIds(it.map { it.uuid }).toObservable()
            ) { peoples, groups ->
                Pair(peoples, groups)
            }
        }.map {
            // When adding is not allowed, any picks are replaced by empty lists, which also clears
            // the pending state in doOnNext.
            if (reportShareDataRepository.canAdd() != true) {
                Pair(mutableListOf(), mutableListOf())
            } else {
                it
            }
        }
        .doOnNext {
            usersToAdd = it.first as MutableList<People>
            groupsToAdd = it.second as MutableList<Group>
        }

    /**
     * Scans the whole cache and keeps entries whose id is in the list; a null list yields an empty
     * result.
     */
    private fun getPeopleByIds(userIds: List<String>?): Single<List<People>> = dataManager
        .cachedPeoples
        .flatMapObservable { Observable.fromIterable(it) }
        .filter { userIds?.contains(it.id) ?: false }
        .toList()

    private fun getGroupsByIds(groupIds: List<String>?): Single<List<Group>> = dataManager
        .cachedGroups
        .flatMapObservable { Observable.fromIterable(it) }
        .filter { groupIds?.contains(it.id) ?: false }
        .toList()

    /**
     * Each non-empty section starts with a level-1 header carrying the item count, followed by
     * level-2 rows. Header ids are random, so they differ on every emission.
     */
    private fun getListToShow(users: List<People>, groups: List<Group>): List<ContactSearchResult> {
        val searchItemList: MutableList<ContactSearchResult> = mutableListOf()
        if (users.isNotEmpty()) {
            searchItemList.add(
                ContactSearchResult(
                    UUID.randomUUID().toString(),
                    "Сотрудники",
                    1,
                    users.size
                )
            )
            users.forEach {
                searchItemList.add(
                    ContactSearchResult(
                        it.id,
                        it.name,
                        it.position,
                        2,
                        People.ID_PEOPLE,
                        it.photo
                    )
                )
            }
        }
        if (groups.isNotEmpty()) {
            searchItemList.add(
                ContactSearchResult(
                    UUID.randomUUID().toString(),
                    "Группы",
                    1,
                    groups.size
                )
            )
            groups.forEach {
                searchItemList.add(
                    ContactSearchResult(
                        it.id,
                        it.title,
                        null,
                        2,
                        Group.ID_GROUP
                    )
                )
            }
        }
        return searchItemList
    }

    /**
     * Users are searched first, so an id present in both lists resolves to the person.
     */
    private fun getOwnerFromList(ownerId: String): Any? {
        val user = users.firstOrNull { it.id == ownerId }
        return user ?: groups.firstOrNull { it.id == ownerId }
    }


    companion object {
        /**
         * Action codes passed to updateShareList to choose its success and error handling.
         */
        const val ACTION_ADD_USERS = 2

        const val ACTION_DELETE_USER = 1
    }
}
