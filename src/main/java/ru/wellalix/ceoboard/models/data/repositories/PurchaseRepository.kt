/*
 * Keeps the app's subscription state in a private SharedPreferences file. Billing purchases become
 * stored purchase data. A status code is derived from that data, the remaining trial days and the
 * promo-code state, and is stored as well. handlePurchases writes purchase data and then calls
 * updatePurchaseStatus, which runs the purchaseStatus computation and, on success, emits true on
 * purchaseStatusObservable so observers can reread the status. Synchronous checks such as
 * isSubscriptionActive read only the last stored status, so they reflect a new purchase only after
 * that computation finishes.
 */
package ru.wellalix.ceoboard.models.data.repositories

import android.content.Context
import android.content.SharedPreferences

import com.android.billingclient.api.Purchase
import com.jakewharton.rxrelay2.BehaviorRelay

import io.reactivex.Single
import io.reactivex.disposables.Disposable
import io.reactivex.functions.BiFunction
import io.reactivex.functions.Consumer

import ru.wellalix.ceoboard.MyApp
import ru.wellalix.ceoboard.models.entity.PurchaseData
import ru.wellalix.ceoboard.models.utils.Utils

object PurchaseRepository {
    val PURCHASE_FILE_NAME = "purchase_file"
    val PURCHASE_STATUS_KEY = "purchase_status_key"
    val PURCHASE_NAME_KEY = "purchase_name_key"
    val PURCHASE_TIME_KEY = "purchase_time_key"
    val PURCHASE_PERIOD_KEY = "purchase_period_key"
    val PURCHASE_TYPE_KEY = "purchase_type_key"

    const val PURCHASE_STATUS_TRIAL_EXPIRED = 1
    const val PURCHASE_STATUS_TRIAL = 2
    const val PURCHASE_STATUS_BASE = 3
    const val PURCHASE_STATUS_GOLD = 4

    const val TEAMS_LIMIT_FOR_BASE = 2

    const val PURCHASE_MONTH_NAME_PIECE = "month"
    const val PURCHASE_QUARTER_NAME_PIECE = "quarter"
    const val PURCHASE_YEAR_NAME_PIECE = "year"
    const val GOLD_PURCHASE_NAME_PIECE = "gold"

    /**
     * Subscription to the latest status computation; updatePurchaseStatus disposes it before
     * starting another, so an older computation cannot emit after a newer one has started.
     */
    private var trialDisposable: Disposable? = null

    /**
     * Emits true after each successful status computation; as a BehaviorRelay it replays the last
     * emission to new subscribers.
     */
    val purchaseStatusObservable = BehaviorRelay.create<Boolean>()
    private val pref = MyApp.getApp().applicationContext.getSharedPreferences(PURCHASE_FILE_NAME, Context.MODE_PRIVATE)

    private val trialPeriodDateRepository = TrialPeriodDateRepository(MyApp.getApp().applicationContext)

    val currentPurchaseData: PurchaseData
        get() = getPurchaseData()

    /**
     * Builds a new Single on each access, so the current user must already be set or the !!
     * throws. The stored purchase type decides first: 3 gives gold and 2 gives base whatever the
     * trial or promo state. Otherwise an active promo code beats the trial: with no promo, 5 days
     * left gives TRIAL and 0 days gives TRIAL_EXPIRED. Every branch also writes the chosen status
     * to preferences.
     */
    val purchaseStatus: Single<Int>
        get() = Single.zip(
                trialPeriodDateRepository.trialPeriodDaysRemaining,
                PromoCodeRepository(MyApp.getApp().currentUser!!).isPromoCodeActive(),
                BiFunction { remainingDays: Int, isPromoCodeActive: Boolean ->
                    val data = currentPurchaseData
                    // purchase type: 3 = gold subscription, 2 = base subscription, 1 = none
                    when {
                        data.type == 3 -> {
                            setPurchaseStatus(PURCHASE_STATUS_GOLD)
                        }
                        data.type == 2 -> {
                            setPurchaseStatus(PURCHASE_STATUS_BASE)
                            return@BiFunction PURCHASE_STATUS_BASE
                        }
                        else -> {
                            when {
                                isPromoCodeActive -> {
                                    setPurchaseStatus(PURCHASE_STATUS_BASE)
                                }
                                remainingDays > 0 -> {
                                    setPurchaseStatus(PURCHASE_STATUS_TRIAL)
                                }
                                else -> {
                                    setPurchaseStatus(PURCHASE_STATUS_TRIAL_EXPIRED)
                                }
                            }
                            // apply() updates the in-memory preferences at once, so this reads
                            // back the status that was just set.
                            return@BiFunction getPurchaseStatusImmediately()
                        }
                    }
                    // Reached only for type 3, after the gold status has been stored.
                    PURCHASE_STATUS_GOLD
                }
        )


    /**
     * Runs the first status computation when the object is first accessed.
     */
    init {
        updatePurchaseStatus()
    }

    fun handlePurchases(purchases: List<Purchase>?) {
        val currentPurchaseData = currentPurchaseData
        // The stored type is compared with the status constant whose value is 1, the same value
        // getPurchaseData returns as the default type, so nothing is reset or recomputed when no
        // purchase was stored.
        if (purchases == null || purchases.isEmpty()) {
            if (getPurchaseData().type != PURCHASE_STATUS_TRIAL_EXPIRED) {
                setPurchaseData(PurchaseData())
                updatePurchaseStatus()
            }
        } else {
            // Each purchase is compared with the data read once before the loop, not with data
            // written during it, so among purchases that pass the comparison the last one stays
            // stored.
            for (purchase in purchases) {
                val data = getDataFromPurchase(purchase)
                if (currentPurchaseData.compare(data) <= 0) {
                    setPurchaseData(data)
                }
            }
            updatePurchaseStatus()
        }
    }

    /**
     * Falls back to TRIAL_EXPIRED when no status has been stored yet.
     */
    fun getPurchaseStatusImmediately(): Int {
        return pref.getInt(PURCHASE_STATUS_KEY, PURCHASE_STATUS_TRIAL_EXPIRED)
    }

    fun isSubscriptionActive(): Boolean {
        val status = getPurchaseStatusImmediately()
        return status == PURCHASE_STATUS_BASE || status == PURCHASE_STATUS_GOLD
    }

    fun isStatusTrialExpired(): Boolean {
        return getPurchaseStatusImmediately() == PURCHASE_STATUS_TRIAL_EXPIRED
    }

    fun updatePurchaseStatus() {
        trialDisposable?.let {
            if (!it.isDisposed)
                it.dispose()
        }
        trialDisposable = purchaseStatus
                .subscribe(Consumer { purchaseStatusObservable.accept(true)}, Consumer{ Utils.logException(this, it)})
    }

    internal fun setPurchaseStatus(status: Int) {
        pref.edit().putInt(PURCHASE_STATUS_KEY, status).apply()
    }

    /**
     * Each field is written by its own edit and apply, so the four values are not saved as one
     * transaction.
     */
    private fun setPurchaseData(purchaseData: PurchaseData) {
        pref.edit().putString(PURCHASE_NAME_KEY, purchaseData.name).apply()
        pref.edit().putLong(PURCHASE_TIME_KEY, purchaseData.purchaseTime).apply()
        pref.edit().putInt(PURCHASE_PERIOD_KEY, purchaseData.period).apply()
        pref.edit().putInt(PURCHASE_TYPE_KEY, purchaseData.type).apply()
    }

    /**
     * Missing keys give an empty name, time 0, period 1 and type 1, which the status logic treats
     * as having no subscription.
     */
    private fun getPurchaseData(): PurchaseData {
        val purchaseData = PurchaseData()
        purchaseData.name = pref.getString(PURCHASE_NAME_KEY, "") ?: ""
        purchaseData.purchaseTime = pref.getLong(PURCHASE_TIME_KEY, 0)
        purchaseData.period = pref.getInt(PURCHASE_PERIOD_KEY, 1)
        purchaseData.type = pref.getInt(PURCHASE_TYPE_KEY, 1)
        return purchaseData
    }

    /**
     * The SKU "gold" substring gives type 3; any other SKU gives type 2. Month, quarter and year
     * give periods 2, 3 and 4, checked in that order, so "gold_year" gives type 3 and period 4. An
     * SKU with none of these words leaves the period at PurchaseData's default.
     */
    private fun getDataFromPurchase(purchase: Purchase): PurchaseData {
        val purchaseData = PurchaseData()
        purchaseData.name = purchase.sku
        purchaseData.type = if (purchase.sku.contains(GOLD_PURCHASE_NAME_PIECE)) 3 else 2
        purchaseData.purchaseTime = purchase.purchaseTime
        when {
            purchase.sku.contains(PURCHASE_MONTH_NAME_PIECE) -> {
                purchaseData.period = 2
            }
            purchase.sku.contains(PURCHASE_QUARTER_NAME_PIECE) -> {
                purchaseData.period = 3
            }
            purchase.sku.contains(PURCHASE_YEAR_NAME_PIECE) -> {
                purchaseData.period = 4
            }
        }
        return purchaseData
    }
}
