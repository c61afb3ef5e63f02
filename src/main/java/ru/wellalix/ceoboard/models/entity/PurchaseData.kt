/*
 * Holds one purchased tariff: its name, purchase time in epoch milliseconds, and period and type
 * codes taken from the companion constants. It builds a localized period title and an expiry date.
 * It also ranks itself against another purchase or a store SKU, comparing type first and period
 * second.
 */
package ru.wellalix.ceoboard.models.entity

import ru.wellalix.ceoboard.MyApp
import ru.wellalix.ceoboard.R
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

data class PurchaseData(
        var name: String,
        var purchaseTime: Long,
        var period: Int,
        var type: Int
) {
    companion object {
        const val PERIOD_NONE = 1
        const val PERIOD_MONTH = 2
        const val PERIOD_QUARTER = 3
        const val PERIOD_YEAR = 4

        const val TYPE_NONE = 1
        const val TYPE_BASE = 2
        const val TYPE_GOLD = 3
    }

    constructor(): this(name = "", purchaseTime = 0L, period = PERIOD_NONE, type = TYPE_NONE)

    /**
     * PERIOD_NONE and any unknown code give an empty title, and the text comes from the
     * application context.
     */
    fun getPeriodTitle(): String {
        val context = MyApp.getApp().applicationContext
        return when (period) {
            PERIOD_MONTH -> context.getString(R.string.tariff_period_month)
            PERIOD_QUARTER -> context.getString(R.string.tariff_period_quarter)
            PERIOD_YEAR -> context.getString(R.string.tariff_period_year)
            else -> ""
        }
    }

    /**
     * Adds the period to the purchase time on a UTC calendar, but the formatter uses the default
     * time zone. For example, purchaseTime 0 with PERIOD_QUARTER gives 01.04.1970 under a UTC
     * default, and PERIOD_NONE yields the purchase date itself.
     */
    fun getExpireDate(): String {
        val calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
        calendar.timeInMillis = purchaseTime

        when (period) {
            PERIOD_MONTH -> calendar.add(Calendar.MONTH, 1)
            PERIOD_QUARTER -> calendar.add(Calendar.MONTH, 3)
            PERIOD_YEAR -> calendar.add(Calendar.YEAR, 1)
        }

        val dateFormat = SimpleDateFormat("dd.MM.yyyy", Locale.ENGLISH)
        return dateFormat.format(Date(calendar.timeInMillis))
    }

    /**
     * Returns -1 when this purchase ranks below the argument and 1 when above, so this BASE/YEAR
     * against GOLD/MONTH gives -1.
     */
    fun compare(purchaseData: PurchaseData): Int {
        return when {
            purchaseData.type > this.type -> -1
            purchaseData.type < this.type -> 1
            else -> when {
                purchaseData.period > this.period -> -1
                purchaseData.period < this.period -> 1
                else -> 0
            }
        }
    }

    // Tariff type and period are derived from keywords in the sku id
    fun compareWithSku(skuDetailToShow: SkuDetailToShow): Int {
        // Any SKU id without "gold" counts as TYPE_BASE.
        val skuDataType = when {
            skuDetailToShow.skuId.contains(other = "gold") -> TYPE_GOLD
            else -> TYPE_BASE
        }
        return when {
            this.type < skuDataType -> -1
            this.type > skuDataType -> 1
            else -> {
                // An id that names no period maps to 0, which is below every PERIOD_ constant, so
                // equal types then return 1. "month" wins when several keywords appear.
                val skuDataPeriod = when {
                    skuDetailToShow.skuId.contains(other = "month") -> PERIOD_MONTH
                    skuDetailToShow.skuId.contains(other = "quarter") -> PERIOD_QUARTER
                    skuDetailToShow.skuId.contains(other = "year") -> PERIOD_YEAR
                    else -> 0
                }
                when {
                    this.period < skuDataPeriod -> -1
                    this.period > skuDataPeriod -> 1
                    else -> 0
                }
            }
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PurchaseData) return false

        if (name != other.name) return false
        if (purchaseTime != other.purchaseTime) return false
        if (period != other.period) return false
        if (type != other.type) return false

        return true
    }

    override fun hashCode(): Int {
        var result = name.hashCode()
        // Folds the 64-bit time into an Int the same way Long.hashCode does.
        result = 31 * result + (purchaseTime xor (purchaseTime ushr 32)).toInt()
        result = 31 * result + period
        result = 31 * result + type
        return result
    }

    override fun toString(): String {
        return "PurchaseData(name=$name, purchaseTime=$purchaseTime, period=$period, type=$type)"
    }
}
