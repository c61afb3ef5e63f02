/*
 * Connects the repository's stream of contacts to add with the view's list and its
 * list-or-placeholder state. Attaching a view subscribes to that stream, which fills the list and
 * pushes a state into a BehaviorRelay, and also to the relay, which shows either the list or the
 * placeholder. The relay starts at STATE_LIST_EMPTY, so the placeholder shows until a non-empty
 * list arrives. User actions go straight to the repository.
 */
package ru.wellalix.ceoboard.ui.report_share_access.add

import com.jakewharton.rxrelay2.BehaviorRelay

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo

import ru.wellalix.ceoboard.MyApp
import ru.wellalix.ceoboard.models.data.repositories.ReportShareDataRepository
import ru.wellalix.ceoboard.models.database.ContactSearchResult
import ru.wellalix.ceoboard.models.utils.Utils
import ru.wellalix.ceoboard.ui.abstracts.BasePresenter

class ReportShareAddAccessPresenter: BasePresenter<ReportShareAddAccessView>() {

    private val viewCompositeDisposable = CompositeDisposable()
    private val stateCompositeDisposable = CompositeDisposable()
    /**
     * Holds the last state and replays it to each new subscriber; it is never reset, so
     * reattaching a view restores the last shown state.
     */
    private val stateSubscription: BehaviorRelay<Int> =
        BehaviorRelay.createDefault(STATE_LIST_EMPTY)
    private val reportShareDataRepository: ReportShareDataRepository

    init {
        // The current account's repository is captured once, when the presenter is constructed.
        reportShareDataRepository =
            MyApp.getApp().accountManager.currentAccount.reportShareDataRepository
    }

    override fun setView(view: ReportShareAddAccessView?) {
        super.setView(view)
        if (view == null) {
            viewCompositeDisposable.clear()
            stateCompositeDisposable.clear()
        } else {
            subscribeView()
        }
    }

    fun searchClicked(){
        mView?.openSearch()
    }

    fun acceptClicked() {
        // The view is closed right after addContacts is called, without waiting on any result.
        reportShareDataRepository.addContacts()
        mView?.close()
    }

    fun delete(contact: ContactSearchResult) {
        reportShareDataRepository.removeContactFromList(contact)
    }

    private fun subscribeView() {
        // Clearing first means a repeated setView with a non-null view does not stack duplicate
        // subscriptions.
        viewCompositeDisposable.clear()
        stateCompositeDisposable.clear()
        subscribeState()
        subscribeContactsToAddList()
    }

    private fun subscribeState() {
        stateSubscription
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                when (it) {
                    STATE_LIST -> {
                        mView?.showList(true)
                        mView?.showEmptyPlaceholder(false)
                    }
                    STATE_LIST_EMPTY -> {
                        mView?.showList(false)
                        mView?.showEmptyPlaceholder(true)
                    }
                }
            }, {
                Utils.logException(this, it)
            }).addTo(stateCompositeDisposable)
    }

    private fun subscribeContactsToAddList(){
        reportShareDataRepository.contactsListToAdd
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe ({
                // setList is skipped for an empty list, so the adapter keeps its old rows and they
                // are only hidden. For example, deleting the last contact emits an empty list,
                // which hides the list, shows the placeholder and disables accept.
                if (it.isEmpty()) {
                    stateSubscription.accept(STATE_LIST_EMPTY)
                } else {
                    // The list is set before the state switches to STATE_LIST, so the list is
                    // already filled when it becomes visible.
                    mView?.setList(it)
                    stateSubscription.accept(STATE_LIST)
                }
            }, {
                Utils.logException(this, it)
            }).addTo(viewCompositeDisposable)
    }

    companion object {
        /**
         * Any relay value other than these two falls through the when in subscribeState unchanged.
         */
        const val STATE_LIST = 1
        const val STATE_LIST_EMPTY = 2
    }
}
