/*
 * Declares what a tariff-plan screen must offer its presenter: listing sku details, starting a
 * purchase by sku id, reporting trial days left, and showing one of the trial, expired-trial,
 * base, gold or promo cards.
 */
package ru.wellalix.ceoboard.ui.tariff_plan

import android.content.Context

import ru.wellalix.ceoboard.models.entity.SkuDetailToShow
import ru.wellalix.ceoboard.ui.abstracts.BasePresenter

interface TariffPlanView : BasePresenter.BaseView {
    fun getBillingContext(): Context
    fun showTariffPlansBase(skuDetailsToShow: List<SkuDetailToShow>)
    fun showTariffPlanGold(skuDetailToShow: SkuDetailToShow)
    fun purchase(skuId: String)
    fun setTrialDaysRemaining(trialDays: Int)
    fun showCardTrial()
    fun showCardTrialExpired()
    fun showCardBase(period: String, expireDate: String)
    fun showCardGold(period: String, expireDate: String)
    fun showCardPromo(expireDate: String)
    fun showError(show: Boolean)
    fun hideTariffPlans()
}
