/*
 * Builds the purchase options to show: SKU details are fetched from the billing manager only while
 * the shared skuDetails list is empty and reused otherwise, then filtered and sorted into base
 * options paired with the gold option. Reads and writes of that list lock on the list itself.
 */
package ru.wellalix.ceoboard.interactors

import android.content.Context
import com.android.billingclient.api.SkuDetails
import io.reactivex.Single
import io.reactivex.SingleOnSubscribe
import ru.wellalix.ceoboard.models.data.repositories.PurchaseRepository
import ru.wellalix.ceoboard.models.entity.SkuDetailToShow
import ru.wellalix.ceoboard.ui.billing.BillingManager
import ru.wellalix.ceoboard.ui.billing.BillingManagerProvider
import ru.wellalix.ceoboard.ui.billing.getBaseSkuDetails
import ru.wellalix.ceoboard.ui.billing.getGoldSkuDetail

class SkuInteractor(var skuDetails: MutableList<SkuDetails>) {

    companion object {
        const val PERIOD_QUARTER = "quarter"
    }

    fun getSku(context: Context?): Single<Pair<List<SkuDetailToShow>, SkuDetailToShow?>> {
        // The context must implement BillingManagerProvider, or the cast throws inside create and
        // the Single fails. The flatMap below runs only after success, so context is non-null
        // there.
        return Single.create(SingleOnSubscribe<Boolean> { emitter ->
            if (context == null) emitter.onError(IllegalStateException())
            else if (skuDetails.isNotEmpty()) emitter.onSuccess(true)
            else (context as BillingManagerProvider).billingManager.queryPurchasesAndProducts(object : BillingManager.SkuDetailsUpdatedListener {
                override fun onSkuDetailsUpdated(skuDetailsList: MutableList<SkuDetails>) {
                    synchronized(skuDetails) {
                        skuDetails.clear()
                        skuDetails.addAll(skuDetailsList)
                    }
                    emitter.onSuccess(true)
                }
            })
        })
                .flatMap { Single.just(getParsedSkuDetails(context!!)) }
    }

    private fun getParsedSkuDetails(context: Context): Pair<List<SkuDetailToShow>, SkuDetailToShow?> {
        // A later query's details may be filled in on the main thread while this runs on another one.
        val skuDetails = synchronized(this.skuDetails) { this.skuDetails.toList() }
        val baseSkuList = getBaseSkuDetails(context, skuDetails)
        val skusToShow = mutableListOf<SkuDetailToShow>()
        val currentPurchaseData = PurchaseRepository.currentPurchaseData

        baseSkuList.forEach {
            // Drops quarterly SKUs and keeps only those for which compareWithSku returns a
            // negative value.
            if (!it.skuId.contains(PERIOD_QUARTER) && currentPurchaseData.compareWithSku(it) < 0) skusToShow.add(it)
        }

        // Sorts by the text before the first non-breaking space, with a comma turned into a dot,
        // so "149,00" followed by a currency mark sorts as 149.0.
        return Pair(skusToShow.sortedBy { it.price.split("\u00A0")[0].replace(",", ".").toDouble() },
                getGoldSkuDetail(context, skuDetails))
    }
}
