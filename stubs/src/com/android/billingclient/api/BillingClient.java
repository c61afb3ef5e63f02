/*
 * Stand-in for the Play Billing client (com.android.billingclient:billing 2.x; not served here, and there
 * is no Play store on this machine). It answers UNPAID:
 *  - startConnection succeeds;
 *  - querySkuDetailsAsync returns the app's subscription SKUs with their details (CATALOGUE below:
 *    base_month_0, base_quarter_0, base_year_0, gold_year_0, prices in RUB);
 *  - queryPurchases returns no purchases;
 *  - launchBillingFlow starts a flow that ends unpaid: the PurchasesUpdatedListener is told
 *    USER_CANCELED with no purchases, as when the buyer leaves the store's dialog without paying.
 *
 * THE ONE SWITCH (tests only): the package-private static field {@link #testOwnedSku}. It is null
 * (unpaid) unless a test sets it to a SKU id (e.g. "gold_year_0"); then queryPurchases returns that one
 * subscription as purchased and launchBillingFlow for it answers ITEM_ALREADY_OWNED. Being package-
 * private, only code in package com.android.billingclient.api can set it; the app has none, so only a
 * helper placed among the tests (src/test/java/com/android/billingclient/api/) can make it paid.
 *
 * Callbacks come on the main thread, as from the library. Members are those ui.billing.BillingManager
 * calls.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class BillingClient {

    /** Tests only (see the top of this file): the subscription SKU the device owns; null = unpaid. */
    static volatile String testOwnedSku;

    /** Time and acknowledgement of the test purchase, kept while testOwnedSku stays the same. */
    private static String testPurchaseSku;
    private static long testPurchaseTime;
    private static final Set<String> acknowledgedTokens = new HashSet<>();

    /** The app's SKUs as the store would describe them: id, type, price (micros), period, title. */
    private static final Object[][] CATALOGUE = {
            {"base_month_0", SkuType.SUBS, 99_000_000L, "P1M", "Base, 1 month"},
            {"base_quarter_0", SkuType.SUBS, 270_000_000L, "P3M", "Base, 3 months"},
            {"base_year_0", SkuType.SUBS, 990_000_000L, "P1Y", "Base, 1 year"},
            {"gold_year_0", SkuType.SUBS, 2_490_000_000L, "P1Y", "Gold, 1 year"},
    };

    public static final class SkuType {
        public static final String SUBS = "subs";

        private SkuType() {
        }
    }

    public static final class BillingResponseCode {
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;

        private BillingResponseCode() {
        }
    }

    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.purchasesUpdatedListener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public void startConnection(final BillingClientStateListener listener) {
        ready = true;
        mainHandler.post(() -> listener.onBillingSetupFinished(result(BillingResponseCode.OK, "")));
    }

    public void endConnection() {
        ready = false;
    }

    /** The purchases the device owns of this type: none, unless a test set testOwnedSku. */
    public Purchase.PurchasesResult queryPurchases(String skuType) {
        if (!ready) {
            return new Purchase.PurchasesResult(result(BillingResponseCode.SERVICE_DISCONNECTED, "not connected"), null);
        }
        List<Purchase> purchases = new ArrayList<>();
        Purchase owned = ownedPurchase();
        if (owned != null && skuType.equals(typeOf(owned.getSku()))) {
            purchases.add(owned);
        }
        return new Purchase.PurchasesResult(result(BillingResponseCode.OK, ""), purchases);
    }

    /** The catalogue's details of the asked SKUs of the asked type. */
    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener listener) {
        if (!ready) {
            mainHandler.post(() -> listener.onSkuDetailsResponse(
                    result(BillingResponseCode.SERVICE_DISCONNECTED, "not connected"), null));
            return;
        }
        final List<SkuDetails> found = new ArrayList<>();
        for (Object[] sku : CATALOGUE) {
            if (sku[1].equals(params.getSkuType()) && params.getSkusList().contains((String) sku[0])) {
                found.add(details(sku));
            }
        }
        mainHandler.post(() -> listener.onSkuDetailsResponse(result(BillingResponseCode.OK, ""), found));
    }

    /** Starts a purchase flow; it ends unpaid (USER_CANCELED, no purchases) on the main thread. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) {
            return result(BillingResponseCode.SERVICE_DISCONNECTED, "not connected");
        }
        Purchase owned = ownedPurchase();
        final BillingResult outcome;
        if (owned != null && owned.getSku().equals(params.getSku())) {
            outcome = result(BillingResponseCode.ITEM_ALREADY_OWNED, "item already owned");
        } else {
            outcome = result(BillingResponseCode.USER_CANCELED, "the purchase flow ended without payment");
        }
        mainHandler.post(() -> purchasesUpdatedListener.onPurchasesUpdated(outcome, null));
        return outcome.getResponseCode() == BillingResponseCode.ITEM_ALREADY_OWNED
                ? outcome : result(BillingResponseCode.OK, "");
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener listener) {
        Purchase owned = ownedPurchase();
        final BillingResult outcome;
        if (!ready) {
            outcome = result(BillingResponseCode.SERVICE_DISCONNECTED, "not connected");
        } else if (owned == null || !owned.getPurchaseToken().equals(params.getPurchaseToken())) {
            outcome = result(BillingResponseCode.ITEM_NOT_OWNED, "no purchase with this token");
        } else {
            synchronized (acknowledgedTokens) {
                acknowledgedTokens.add(params.getPurchaseToken());
            }
            outcome = result(BillingResponseCode.OK, "");
        }
        mainHandler.post(() -> listener.onAcknowledgePurchaseResponse(outcome));
    }

    private static BillingResult result(int code, String message) {
        return new BillingResult(code, message);
    }

    private static String typeOf(String sku) {
        for (Object[] entry : CATALOGUE) {
            if (entry[0].equals(sku)) {
                return (String) entry[1];
            }
        }
        return null;
    }

    private static SkuDetails details(Object[] sku) {
        long micros = (Long) sku[2];
        try {
            JSONObject json = new JSONObject()
                    .put("productId", sku[0])
                    .put("type", sku[1])
                    .put("price", formatRub(micros))
                    .put("price_amount_micros", micros)
                    .put("price_currency_code", "RUB")
                    .put("subscriptionPeriod", sku[3])
                    .put("title", sku[4] + " (CEOBoard)")
                    .put("description", sku[4]);
            return new SkuDetails(json.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** As the store formats roubles for a Russian locale: "99,00\u00A0\u20BD". */
    private static String formatRub(long micros) {
        long cents = Math.round(micros / 10_000.0);
        return (cents / 100) + "," + String.format(java.util.Locale.ROOT, "%02d", cents % 100) + "\u00A0\u20BD";
    }

    /** The test purchase of testOwnedSku, or null when unpaid. */
    private static synchronized Purchase ownedPurchase() {
        String sku = testOwnedSku;
        if (sku == null) {
            return null;
        }
        if (!sku.equals(testPurchaseSku)) {
            testPurchaseSku = sku;
            testPurchaseTime = System.currentTimeMillis();
        }
        String token = "test-token-" + sku;
        boolean acknowledged;
        synchronized (acknowledgedTokens) {
            acknowledged = acknowledgedTokens.contains(token);
        }
        try {
            JSONObject json = new JSONObject()
                    .put("orderId", "GPA.TEST-" + sku)
                    .put("packageName", "")
                    .put("productId", sku)
                    .put("purchaseTime", testPurchaseTime)
                    .put("purchaseState", 0)
                    .put("purchaseToken", token)
                    .put("autoRenewing", true)
                    .put("acknowledged", acknowledged);
            return new Purchase(json.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            if (listener == null) {
                throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            }
            return new BillingClient(listener);
        }
    }
}
