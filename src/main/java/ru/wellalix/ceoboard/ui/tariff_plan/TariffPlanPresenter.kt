/*
 * Works out the user's subscription state and the plans on offer, and tells a TariffPlanView which
 * card and plan list to show. Attaching a view subscribes to purchase-status changes and to the
 * trial days remaining, held in viewCompositeDisposable, and then runs update. Each update
 * rebuilds two one-shot requests in updateViewCompositeDisposable: one zips promo-code state with
 * purchase status to pick a card, the other fetches SKUs. A purchase-status emission or retry runs
 * update again, and setView(null) clears both sets.
 */
package ru.wellalix.ceoboard.ui.tariff_plan

import com.android.billingclient.api.SkuDetails

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.BiFunction
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers

import java.util.ArrayList
import java.util.concurrent.TimeUnit

import ru.wellalix.ceoboard.MyApp
import ru.wellalix.ceoboard.interactors.SkuInteractor
import ru.wellalix.ceoboard.models.data.repositories.PromoCodeRepository
import ru.wellalix.ceoboard.models.data.repositories.PurchaseRepository
import ru.wellalix.ceoboard.models.data.repositories.TrialPeriodDateRepository
import ru.wellalix.ceoboard.models.utils.Utils
import ru.wellalix.ceoboard.ui.abstracts.BasePresenter

class TariffPlanPresenter : BasePresenter<TariffPlanView>() {

    private val skuDetails = ArrayList<SkuDetails>()
    private val skuInteractor: SkuInteractor = SkuInteractor(skuDetails)

    private val promoCodeRepository: PromoCodeRepository =
        PromoCodeRepository(MyApp.getApp().getCurrentUser())
    private val trialRepository: TrialPeriodDateRepository =
        TrialPeriodDateRepository(MyApp.getApp().applicationContext)
    /**
     * Subscriptions that last as long as the view is attached live here; they are cleared only on
     * attach and detach.
     */
    private val viewCompositeDisposable = CompositeDisposable()
    /**
     * Per-update requests live here, so each update can drop the ones still running before it
     * starts new ones.
     */
    private val updateViewCompositeDisposable = CompositeDisposable()


    override fun setView(view: TariffPlanView?) {
        super.setView(view)
        when (view) {
            null -> {
                viewCompositeDisposable.clear()
                updateViewCompositeDisposable.clear()
            }
            else -> subscribeView()
        }
    }

    fun skuDetailSelected(skuId: String) {
        mView?.purchase(skuId)
    }

    fun retry() {
        update()
    }

    private fun subscribeView() {
        // Clearing first means reattaching a view does not stack duplicate listeners.
        viewCompositeDisposable.clear()
        subscribeUpdatePurchaseStatus()
        subscribeTrialExpireDate()
        update()
    }

    private fun update() {
        updateViewCompositeDisposable.clear()
        subscribeCardToShow()
        subscribeTariffPlans()
    }

    private fun subscribeTariffPlans() {
        // With no view attached, the context passed is null. If no result comes within 3 seconds,
        // the error branch shows the error panel.
        skuInteractor.getSku(mView?.getBillingContext())
            .timeout(3L, TimeUnit.SECONDS)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // Failure means no base plans and no gold plan. For example, (empty list, null)
                // shows the error, while (empty list, gold) shows the gold plan with an empty base
                // list.
                if (it.first.isEmpty() && it.second == null) {
                    mView?.showError(true)
                } else {
                    mView?.showError(false)
                    // When the current purchase type is 3, the error panel is hidden and no plans
                    // are shown.
                    if (PurchaseRepository.currentPurchaseData.type == 3) {
                        mView?.hideTariffPlans()
                    } else {
                        it.second?.let { skuDetailToShow ->
                            mView?.showTariffPlanGold(skuDetailToShow)
                        }
                        mView?.showTariffPlansBase(it.first)
                    }
                }
            }, {
                mView?.showError(true)
                Utils.logException(this, it)
            }).addTo(updateViewCompositeDisposable)
    }

    private fun subscribeCardToShow() {
        // zip emits only after both Singles succeed. If either fails, the error is only logged and
        // the current card stays.
        Single.zip<Boolean, Int, Int>(
            getIsPromoCodeActive(),
            getPurchaseStatus(),
            // Chooses which card to show from the promo code flag and the purchase status
            BiFunction { isPromoCodeActive, purchaseStatus ->
                if (purchaseStatus == 4) {
                    // The checks run in order, so status 4 beats every other case. For example,
                    // status 2 with an active promo code gives SHOW_CARD_PROMO, not
                    // SHOW_CARD_TRIAL.
                    SHOW_CARD_GOLD
                } else if (PurchaseRepository.currentPurchaseData.type == 2) {
                    SHOW_CARD_BASE
                } else if (isPromoCodeActive) {
                    SHOW_CARD_PROMO
                } else if (purchaseStatus == 2) {
                    SHOW_CARD_TRIAL
                } else {
                    SHOW_CARD_TRIAL_EXPIRED
                }
            }
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ it ->
                val currentPurchaseData = PurchaseRepository.currentPurchaseData
                // currentPurchaseData is read again when the result arrives, so the period and
                // expiry date reflect the data at delivery, not at the moment of the zip.
                when (it) {
                    SHOW_CARD_GOLD -> mView?.showCardGold(
                        currentPurchaseData.getPeriodTitle(), currentPurchaseData.getExpireDate()
                    )
                    SHOW_CARD_BASE -> mView?.showCardBase(
                        currentPurchaseData.getPeriodTitle(), currentPurchaseData.getExpireDate()
                    )
                    SHOW_CARD_PROMO -> mView?.showCardPromo(
                        promoCodeRepository.getPromoCodeEndPeriodDateFormatted("dd.MM.yyyy")
                    )
                    SHOW_CARD_TRIAL -> mView?.showCardTrial()
                    SHOW_CARD_TRIAL_EXPIRED -> mView?.showCardTrialExpired()
                }
            }, {
                Utils.logException(this, it)
            }).addTo(updateViewCompositeDisposable)
    }

    private fun subscribeUpdatePurchaseStatus() {
        PurchaseRepository.purchaseStatusObservable
            .subscribe({
                // Every status emission refreshes both the card and the plan list.
                update()
            }, {
                Utils.logException(this, it)
            })
            .addTo(viewCompositeDisposable)
    }

    private fun subscribeTrialExpireDate() {
        trialRepository.trialPeriodDaysRemaining
            .subscribe({
                mView?.setTrialDaysRemaining(it)
            }, {
                Utils.logException(this, it)
            }).addTo(viewCompositeDisposable)
    }

    private fun getPurchaseStatus(): Single<Int> {
        return PurchaseRepository.purchaseStatus
    }

    private fun getIsPromoCodeActive(): Single<Boolean> {
        return promoCodeRepository.isPromoCodeActive()
    }

    companion object {
        /**
         * These codes only pass from the BiFunction to the when in subscribeCardToShow, so all
         * they need is to be distinct.
         */
        const val SHOW_CARD_BASE = 1
        const val SHOW_CARD_GOLD = 2
        const val SHOW_CARD_PROMO = 3
        const val SHOW_CARD_TRIAL = 4
        const val SHOW_CARD_TRIAL_EXPIRED = 5
    }
}
