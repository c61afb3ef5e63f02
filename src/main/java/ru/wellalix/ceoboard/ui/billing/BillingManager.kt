/*
 * Wraps the Play Billing client for one activity. Constructing the manager opens the connection;
 * once it is up, the updates listener hears that setup finished and the owned subscriptions are
 * read. Public requests go through executeServiceRequest, which runs them at once while connected
 * or after a reconnect. They may therefore run on the caller's thread or in a billing callback.
 * SKU details fetched by any request are kept in a shared cache that initiatePurchaseFlow reads.
 * Purchases from queries and from the purchase flow both pass through handlePurchases, which
 * acknowledges them and reports them through onMain.
 */
package ru.wellalix.ceoboard.ui.billing

import android.app.Activity
import android.os.Handler
import android.os.Looper

import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingClient.SkuType
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams

import timber.log.Timber

/**
 * Talks to the Play billing client for the activity that owns it (MainActivity): connects, reads the
 * owned subscriptions and the offered SKUs, starts purchase flows and acknowledges new purchases.
 * Purchases go to [BillingUpdatesListener.onPurchasesUpdated] (after setup, on every
 * [queryPurchasesAndProducts] and after a successful flow); every listener call comes on the main thread.
 */
class BillingManager(
    private val activity: Activity,
    private val updatesListener: BillingUpdatesListener
) : PurchasesUpdatedListener {

    /** Told when the client is connected and whenever the owned purchases are (re)read. */
    interface BillingUpdatesListener {
        fun onBillingClientSetupFinished()
        fun onPurchasesUpdated(purchases: MutableList<Purchase>)
    }

    /** Receives the offered subscriptions' details (empty when they could not be read). */
    interface SkuDetailsUpdatedListener {
        fun onSkuDetailsUpdated(skuDetailsList: MutableList<SkuDetails>)
    }

    /**
     * querySkuDetails asks for these ids, as type SUBS, and no others. A purchase flow for any
     * other id finds no details and is not started.
     */
    companion object {
        /** The subscriptions the app sells. */
        val SUBSCRIPTION_SKUS = listOf("base_month_0", "base_quarter_0", "base_year_0", "gold_year_0")
    }

    /**
     * onMain uses this handler to post listener calls and purchase flows to the main thread.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * The client is nullable because destroy clears it. Every method that uses it returns early
     * once it is null.
     */
    private var billingClient: BillingClient? = BillingClient.newBuilder(activity)
        .enablePendingPurchases()
        .setListener(this)
        .build()
    /**
     * Written in the billing connection callbacks and read on the callers' threads.
     */
    @Volatile
    private var isServiceConnected = false
    /**
     * Keyed by SKU id and filled by every successful details query; entries are overwritten but
     * never removed. It is guarded by its own lock because the query callback and
     * initiatePurchaseFlow can run on different threads.
     */
    private val skuDetailsCache = HashMap<String, SkuDetails>()

    /**
     * If setup fails, only a warning is logged, and onBillingClientSetupFinished is not called.
     * There is no retry until a public request triggers a reconnect.
     */
    init {
        startServiceConnection(Runnable {
            onMain { updatesListener.onBillingClientSetupFinished() }
            queryPurchases()
        })
    }

    /** Reads the owned subscriptions (reported to the updates listener) and refreshes the SKU cache. */
    fun queryPurchasesAndProducts() {
        // Purchases are read synchronously first, and the SKU details arrive later through their
        // async callback.
        executeServiceRequest(Runnable {
            queryPurchases()
            querySkuDetails(null)
        })
    }

    /** As [queryPurchasesAndProducts]; the SKU details also go to [listener]. */
    fun queryPurchasesAndProducts(listener: SkuDetailsUpdatedListener) {
        executeServiceRequest(Runnable {
            queryPurchases()
            querySkuDetails(listener)
        })
    }

    /** Starts the store's purchase flow for [skuId]; its outcome arrives in [onPurchasesUpdated]. */
    fun initiatePurchaseFlow(skuId: String, skuType: String) {
        executeServiceRequest(Runnable {
            // A cached entry is used whatever skuType is; only a fresh query matches both the id
            // and the type. With an empty cache, buying "base_year_0" first queries all four ids
            // and then launches the flow from the callback.
            val cached = synchronized(skuDetailsCache) { skuDetailsCache[skuId] }
            if (cached != null) {
                launchFlow(cached)
            } else {
                querySkuDetails(object : SkuDetailsUpdatedListener {
                    override fun onSkuDetailsUpdated(skuDetailsList: MutableList<SkuDetails>) {
                        val details = skuDetailsList.firstOrNull { it.sku == skuId && it.type == skuType }
                        if (details != null) launchFlow(details)
                        else Timber.w("Billing: no details for %s, purchase flow not started", skuId)
                    }
                })
            }
        })
    }

    /** Releases the billing client; the manager is unusable afterwards. */
    fun destroy() {
        billingClient?.endConnection()
        billingClient = null
        // A later request then reaches startServiceConnection, which returns because the client is
        // null, and the request is dropped.
        isServiceConnected = false
    }

    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?) {
        when (billingResult.responseCode) {
            // When a successful flow delivers a null list, the updates listener receives an empty
            // list.
            BillingResponseCode.OK -> handlePurchases(purchases ?: mutableListOf())
            BillingResponseCode.USER_CANCELED ->
                Timber.i("Billing: purchase flow ended without a purchase (%s)", billingResult.debugMessage)
            else -> Timber.w("Billing: purchase flow failed, code %d (%s)",
                billingResult.responseCode, billingResult.debugMessage)
        }
    }

    private fun launchFlow(details: SkuDetails) {
        onMain {
            // The client is read again inside the posted block, since destroy may run before the
            // block executes.
            val client = billingClient ?: return@onMain
            val params = BillingFlowParams.newBuilder().setSkuDetails(details).build()
            val result = client.launchBillingFlow(activity, params)
            if (result.responseCode != BillingResponseCode.OK) {
                Timber.w("Billing: purchase flow for %s not started, code %d", details.sku, result.responseCode)
            }
        }
    }

    private fun queryPurchases() {
        val client = billingClient ?: return
        // Only subscriptions are read. On failure the updates listener is not called.
        val result = client.queryPurchases(SkuType.SUBS)
        if (result.responseCode == BillingResponseCode.OK) {
            handlePurchases(result.purchasesList?.toMutableList() ?: mutableListOf())
        } else {
            Timber.w("Billing: purchases not read, code %d", result.responseCode)
        }
    }

    private fun querySkuDetails(listener: SkuDetailsUpdatedListener?) {
        val client = billingClient ?: return
        val params = SkuDetailsParams.newBuilder().setSkusList(SUBSCRIPTION_SKUS).setType(SkuType.SUBS).build()
        client.querySkuDetailsAsync(params) { billingResult, skuDetailsList ->
            val list = if (billingResult.responseCode == BillingResponseCode.OK) {
                skuDetailsList?.toMutableList() ?: mutableListOf()
            } else {
                Timber.w("Billing: SKU details not read, code %d", billingResult.responseCode)
                mutableListOf()
            }
            synchronized(skuDetailsCache) { list.forEach { skuDetailsCache[it.sku] = it } }
            listener?.let { onMain { it.onSkuDetailsUpdated(list) } }
        }
    }

    /** Acknowledges new purchases (the store refunds unacknowledged ones) and reports them all. */
    private fun handlePurchases(purchases: MutableList<Purchase>) {
        val client = billingClient
        for (purchase in purchases) {
            // Pending purchases are not acknowledged, and a null client only skips the
            // acknowledgement. The acknowledgement is not awaited, so the objects reported below
            // can still show isAcknowledged as false.
            if (client != null && purchase.purchaseState == Purchase.PurchaseState.PURCHASED && !purchase.isAcknowledged) {
                val params = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.purchaseToken).build()
                client.acknowledgePurchase(params) { result ->
                    if (result.responseCode != BillingResponseCode.OK)
                        Timber.w("Billing: %s not acknowledged, code %d", purchase.sku, result.responseCode)
                }
            }
        }
        // Pending purchases are dropped from the report. Example: a PURCHASED, unacknowledged
        // subscription and a PENDING one produce one acknowledgement request and a one-element
        // list.
        val owned = purchases.filter { it.purchaseState == Purchase.PurchaseState.PURCHASED }.toMutableList()
        onMain { updatesListener.onPurchasesUpdated(owned) }
    }

    private fun executeServiceRequest(request: Runnable) {
        // When not connected, the request waits for a new connection and is dropped if that setup
        // fails.
        if (isServiceConnected) request.run() else startServiceConnection(request)
    }

    private fun startServiceConnection(onConnected: Runnable) {
        val client = billingClient ?: return
        client.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                if (billingResult.responseCode == BillingResponseCode.OK) {
                    isServiceConnected = true
                    onConnected.run()
                } else {
                    Timber.w("Billing: setup failed, code %d", billingResult.responseCode)
                }
            }

            override fun onBillingServiceDisconnected() {
                // The next executeServiceRequest reconnects before running its request.
                isServiceConnected = false
            }
        })
    }

    private fun onMain(action: () -> Unit) {
        // When already on the main thread the action runs inline, before onMain returns; otherwise
        // it is queued on the main looper.
        if (Looper.myLooper() == Looper.getMainLooper()) action() else mainHandler.post { action() }
    }
}
