/*
 * Runs promo-code activation off the main thread and keeps the screen state in two BehaviorRelays:
 * a state code from 1 to 4 and the current error message. When a view attaches, it subscribes to
 * both relays and gets their latest values on the main thread. Results of the activation request
 * are written only into the relays, so they reach whichever view is attached at the time. View
 * subscriptions and data subscriptions are held in separate containers, so detaching a view never
 * cancels a request that is still running.
 */
package ru.wellalix.ceoboard.ui.promocode

import com.jakewharton.rxrelay2.BehaviorRelay

import io.reactivex.BackpressureStrategy
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers

import ru.wellalix.ceoboard.MyApp
import ru.wellalix.ceoboard.R
import ru.wellalix.ceoboard.interactors.PromoCodeInteractor
import ru.wellalix.ceoboard.models.data.repositories.PromoCodeRepository
import ru.wellalix.ceoboard.models.utils.Utils
import ru.wellalix.ceoboard.ui.abstracts.BasePresenter

class PromoCodePresenter : BasePresenter<PromoCodeView>() {
    /**
     * Holds activation requests. This container is disposed only in freeResources, after which any
     * new addTo disposes the new subscription at once.
     */
    private val dataCompositeDisposable = CompositeDisposable()
    /**
     * Cleared rather than disposed on detach, so the container can be reused on the next attach.
     */
    private val viewCompositeDisposable = CompositeDisposable()
    private val promoCodeScreenState =
        BehaviorRelay.createDefault<Int>(STATE_NORMAL)
    private val errorMessageRelay = BehaviorRelay.createDefault<String>(DEFAULT_ERROR_MESSAGE)

    private val promoCodeInteractor = PromoCodeInteractor()

    override fun setView(view: PromoCodeView?) {
        super.setView(view)
        if (view == null) {
            viewCompositeDisposable.clear()
        } else {
            subscribeView()
        }
    }

    private fun subscribeView() {
        subscribeState()
        subscribeErrorMessage()
    }

    private fun subscribeErrorMessage() {
        errorMessageRelay
            .toFlowable(BackpressureStrategy.LATEST)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                mView?.updateErrorMessage(it)
            }, {
                Utils.logException(this, it)
            }).addTo(viewCompositeDisposable)
    }

    private fun subscribeState() {
        promoCodeScreenState
            .toFlowable(BackpressureStrategy.LATEST)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                when (it) {
                    STATE_NORMAL -> {
                        mView?.setNormalState()
                    }
                    STATE_LOADING -> {
                        mView?.setLoading()
                    }
                    STATE_ERROR -> {
                        mView?.setErrorState()
                    }
                    STATE_PROMO_ACTIVATED -> {
                        mView?.setActivatedState()
                    }
                }
            }, {
                Utils.logException(this, it)
            }).addTo(viewCompositeDisposable)
    }

    fun activatePromoCode(promoCode: String) {
        if (promoCode.isEmpty()) {
            mView?.setPromoEmptyError()
            return
        }
        promoCodeInteractor.activatePromoCode(promoCode)
            .subscribeOn(Schedulers.io())
            .doOnSubscribe {
                // Runs when the request is subscribed, so the view enters the loading state before
                // the interactor does any work.
                promoCodeScreenState.accept(STATE_LOADING)
            }
            .map {
                // A result of true becomes STATE_PROMO_ACTIVATED (4), and false becomes
                // STATE_ERROR (3).
                if (it) STATE_PROMO_ACTIVATED else STATE_ERROR
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                promoCodeScreenState.accept(it)
            }, {
                Utils.logException(this, it)
                // Activation failures publish their message before the error state, so the error
                // text is already set when it becomes visible. For example, an exception with a
                // null or empty message shows DEFAULT_ERROR_MESSAGE instead.
                if (it is PromoCodeRepository.PromoCodeActivationException) {
                    errorMessageRelay.accept(
                        if (it.message.isNullOrEmpty()) {
                            DEFAULT_ERROR_MESSAGE
                        } else it.message
                    )
                    promoCodeScreenState.accept(STATE_ERROR)
                } else {
                    // Any other failure returns the screen to its normal state and reports the
                    // error through the view's showError, not through the inline error text.
                    promoCodeScreenState.accept(STATE_NORMAL)
                    mView?.showError(Utils.getErrorMessageThrowable(it))
                }
            })
            .addTo(dataCompositeDisposable)
    }

    fun qrCodeScanned(qrCode: String?) {
        // A null scan result leaves the field unchanged.
        if (qrCode != null) {
            mView?.updateQrCode(qrCode)
        }
    }

    fun scanQrCodeCLicked() {
        mView?.startQrScan()
    }

    override fun freeResources() {
        super.freeResources()
        // Only the data subscriptions are disposed here, because view subscriptions were already
        // cleared when the view detached.
        dataCompositeDisposable.dispose()
    }

    companion object {
        /**
         * Read once from the application's resources when the companion is first used, so it keeps
         * the locale of that moment.
         */
        private val DEFAULT_ERROR_MESSAGE =
            MyApp.getApp().getString(R.string.promo_code_activation_error)

        /**
         * Values of promoCodeScreenState. Each one maps to one PromoCodeView state method in
         * subscribeState.
         */
        const val STATE_NORMAL = 1
        const val STATE_LOADING = 2
        const val STATE_ERROR = 3
        const val STATE_PROMO_ACTIVATED = 4
    }
}
