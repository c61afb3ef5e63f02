/*
 * Picks known subscription SKUs from the store's list and turns each into a SkuDetailToShow with
 * localized titles and a monthly price. For base plans it also shows a discount measured against
 * the month plan.
 */
package ru.wellalix.ceoboard.ui.billing

import android.content.Context
import com.android.billingclient.api.SkuDetails
import ru.wellalix.ceoboard.R
import ru.wellalix.ceoboard.models.entity.SkuDetailToShow
import ru.wellalix.ceoboard.models.utils.NumericUtils

/**
 * Returns null when gold_year_0 is absent. Otherwise the monthly figure is the yearly price in
 * micros divided by 12 and by one million, so 120,000,000 micros shows 10.
 */
fun getGoldSkuDetail(context: Context, skuDetails: List<SkuDetails>): SkuDetailToShow? {
    var skuDetailToShow: SkuDetailToShow? = null
    skuDetails.firstOrNull{it.sku == "gold_year_0"}?.let { skuDetails ->
        skuDetailToShow = SkuDetailToShow(skuDetails.sku,
                context.getString(R.string.billing_dialog_sku_year_title),
                "",
                skuDetails.price,
                context.getString(R.string.billing_dialog_sku_monthly_price, NumericUtils.roundValueForUi(skuDetails.priceAmountMicros / 12.0 / 1000000.0))
        )
    }
    return skuDetailToShow

}

/*
* Получает список skuDetails с сервера и выбирается из них то, что пойдет на отображение в билинговом диалоге
* */
fun getBaseSkuDetails(context: Context, skuDetails: List<SkuDetails>): List<SkuDetailToShow> {
    val list = ArrayList<SkuDetailToShow>()
    // Fallback month price in micros, used as the discount baseline when base_month_0 is not in
    // the list.
    var monthPriceMicros = 99000000L
    for (skuDetail in skuDetails) {
        if(skuDetail.sku == "base_month_0") {
            list.add(SkuDetailToShow(skuDetail.sku,
                    context.getString(R.string.billing_dialog_sku_month_title),
                    context.getString(R.string.billing_dialog_sku_base_month_description),
                    skuDetail.price,
                    ""))
            monthPriceMicros = skuDetail.priceAmountMicros
            break
        }
    }
    for (skuDetail in skuDetails) {
        if(skuDetail.sku == "base_quarter_0") {
            // Inserting at index 0 puts the quarter before the month; the year, inserted later,
            // goes first, giving the order year, quarter, month.
            list.add(
                0, SkuDetailToShow(skuDetail.sku,
                    context.getString(R.string.billing_dialog_sku_quarter_title),
                    context.getString(R.string.billing_dialog_sku_base_description, NumericUtils.roundValueForUi(
                        100.0 - (skuDetail.priceAmountMicros / 3.0 / monthPriceMicros * 100.0))),
                    skuDetail.price,
                    context.getString(R.string.billing_dialog_sku_monthly_price, NumericUtils.roundValueForUi(skuDetail.priceAmountMicros / 3.0 / 1000000.0))))
            break
        }
    }
    for (skuDetail in skuDetails) {
        if(skuDetail.sku == "base_year_0") {
            list.add(
                0, SkuDetailToShow(skuDetail.sku,
                    context.getString(R.string.billing_dialog_sku_year_title),
                    context.getString(R.string.billing_dialog_sku_base_description, NumericUtils.roundValueForUi(
                        100.0 - (skuDetail.priceAmountMicros / 12.0 / monthPriceMicros * 100.0))),
                    skuDetail.price,
                    context.getString(R.string.billing_dialog_sku_monthly_price, NumericUtils.roundValueForUi(skuDetail.priceAmountMicros / 12.0 / 1000000.0))))
            break
        }
    }
    return list
}
