/*
 * Drives the report share-access screen by combining the interactor's contact streams with a
 * single integer state relay that the view renders. Attaching a view subscribes the state, the
 * share-data load, the add-contacts signal and the contacts list. Detaching with null clears every
 * subscription. Load errors and list emissions are turned into states, and the state subscriber
 * alone shows or hides the list, the floating button and the placeholders. Share-data loading is
 * held in its own disposable, so refresh can restart it while the view subscriptions keep running.
 */
package ru.wellalix.ceoboard.ui.report_share_access

import com.jakewharton.rxrelay2.BehaviorRelay

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers

import java.io.IOException

import retrofit2.HttpException

import ru.wellalix.ceoboard.MyApp
import ru.wellalix.ceoboard.R
import ru.wellalix.ceoboard.interactors.ReportShareInteractor
import ru.wellalix.ceoboard.models.data.repositories.ReportShareDataRepository
import ru.wellalix.ceoboard.models.database.ContactSearchResult
import ru.wellalix.ceoboard.models.utils.Utils
import ru.wellalix.ceoboard.ui.abstracts.BasePresenter

class ReportShareAccessPresenter(reportId: String) : BasePresenter<ReportShareAccessView>() {
    companion object {
        const val STATE_LIST = 1
        const val STATE_LIST_EMPTY = 2
        const val STATE_LOADING = 3
        const val STATE_NO_CONNECTION = 4
        const val STATE_ERROR_404 = 5
    }

    private var reportShareDataRepository: ReportShareDataRepository
    private val reportShareInteractor: ReportShareInteractor

    private val viewCompositeDisposable = CompositeDisposable()
    private val dataCompositeDisposable = CompositeDisposable()
    /**
     * A BehaviorRelay replays its latest value to each new subscriber, so a re-attached view
     * redraws the current state at once; before any emission that state is STATE_LIST.
     */
    private val stateSubscription = BehaviorRelay.createDefault(STATE_LIST)

    init {
        val app = MyApp.getApp()
        // The repository is read from the account that is current when the presenter is built and
        // is not looked up again later.
        reportShareDataRepository = app.accountManager.currentAccount.reportShareDataRepository
        reportShareInteractor = ReportShareInteractor(reportId)
    }

    override fun setView(view: ReportShareAccessView?) {
        super.setView(view)
        // A null view means detach: both disposables are cleared, but not disposed, so they still
        // accept new subscriptions after the next attach.
        if (view == null) {
            viewCompositeDisposable.clear()
            dataCompositeDisposable.clear()
        } else {
            subscribeView()
        }
    }

    fun refresh() {
        // Only the data subscription is cancelled before the new load starts; the state, contacts
        // and add-contacts streams stay subscribed.
        dataCompositeDisposable.clear()
        subscribeReportShareData()
    }

    fun delete(ownerContact: ContactSearchResult) {
        // The contact is removed from the interactor's list first, so the update that
        // deleteContact sends already works on the reduced list.
        reportShareInteractor.deleteFromList(ownerContact.uuid)
        deleteContact()
    }

    fun fabClicked() {
        mView?.openAddAccessPage()
    }

    private fun subscribeView() {
        subscribeState()
        subscribeReportShareData()
        subscribeAddAccessContacts()
        subscribeContactsToShow()
    }

    private fun subscribeState() {
        stateSubscription.observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    // Every state first clears the placeholder and the loading flag. STATE_LOADING
                    // only sets loading to true again, so the list and button keep whatever
                    // visibility the previous state gave them.
                    mView?.hidePlaceholder()
                    mView?.setLoading(false)

                    when (it) {
                        STATE_LIST -> {
                            mView?.showList(true)
                            mView?.showFab(true)
                        }
                        STATE_LIST_EMPTY -> {
                            mView?.showList(false)
                            mView?.showFab(true)
                            mView?.showNoData()
                        }
                        STATE_LOADING -> {
                            mView?.setLoading(true)
                        }
                        STATE_NO_CONNECTION -> {
                            mView?.showList(false)
                            mView?.showFab(false)
                            mView?.showNoConnection()
                        }
                        STATE_ERROR_404 -> {
                            mView?.showList(false)
                            mView?.showFab(false)
                            mView?.showOldServerError()
                        }
                    }
                },
                {
                    Utils.logException(this, it)
                }
            )
            .addTo(viewCompositeDisposable)
    }

    private fun subscribeContactsToShow() {
        reportShareInteractor.getContactsToShow()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    // An empty result switches to STATE_LIST_EMPTY without calling setList, so the
                    // view keeps its previous items, hidden by showList(false).
                    if (it.isEmpty()) {
                        stateSubscription.accept(STATE_LIST_EMPTY)
                    } else {
                        mView?.setList(it)
                        stateSubscription.accept(STATE_LIST)
                    }
                },
                {
                    // Branch order matters: connectivity is checked first, so a 404 that arrives
                    // while offline is shown as no connection.
                    when {
                        !Utils.isNetworkConnectionAvailable() -> stateSubscription.accept(STATE_NO_CONNECTION)
                        it is HttpException && it.response().code() == 404 -> stateSubscription.accept(STATE_ERROR_404)
                        else -> mView?.showError(Utils.getErrorMessageThrowable(IOException()))
                    }
                    Utils.logException(this, it)
                }
            )
            .addTo(viewCompositeDisposable)
    }

    private fun subscribeReportShareData() {
        reportShareInteractor.getShareDataByReportId()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe {
                stateSubscription.accept(STATE_LOADING)
            }
            .subscribe(
                {
                },
                {
                    when {
                        !Utils.isNetworkConnectionAvailable() -> stateSubscription.accept(STATE_NO_CONNECTION)
                        it is HttpException && it.response().code() == 404 -> stateSubscription.accept(STATE_ERROR_404)
                        else -> mView?.showError(Utils.getErrorMessageThrowable(IOException()))
                    }
                    Utils.logException(this, it)
                }
            )
            .addTo(dataCompositeDisposable)
    }

    /**
     * Triggered only from subscribeAddAccessContacts; on failure a fixed resource string is shown
     * instead of the throwable's text.
     */
    private fun addContacts() {
        reportShareInteractor.addItemsToShareList()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                },
                {
                    mView?.showError(MyApp.getApp().getString(R.string.report_share_access_adding_error))
                    Utils.logException(this, it)
                }
            )
            .addTo(viewCompositeDisposable)
    }

    private fun deleteContact() {

        reportShareInteractor.updateShareList(1)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                },
                {
                    // When offline, a fixed resource message is shown; otherwise the throwable's
                    // own message is passed on and may be null.
                    when {
                        !Utils.isNetworkConnectionAvailable() -> {
                            mView?.showError(MyApp.getApp().getString(R.string.report_share_access_delete_error))
                        }
                        else -> {
                            mView?.showError(it.message)
                        }
                    }
                    Utils.logException(this, it)
                }
            )
            .addTo(viewCompositeDisposable)

    }

    private fun subscribeAddAccessContacts() {
        reportShareDataRepository.addContacts
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    // Only true values start an add; false emissions are ignored.
                    if (it) {
                        addContacts()
                    }
                },
                {
                    Utils.logException(this, it)
                }
            )
            .addTo(viewCompositeDisposable)
    }
}
