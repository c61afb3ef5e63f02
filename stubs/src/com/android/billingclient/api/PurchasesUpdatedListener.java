/*
 * Stand-in for the Play Billing client (com.android.billingclient:billing 2.x; not served here, and there
 * is no Play store on this machine). See BillingClient for what it answers.
 * Told how a purchase flow ended (with the purchases it made, or null).
 */
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {

    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
