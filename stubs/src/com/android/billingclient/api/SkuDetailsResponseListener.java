/*
 * Stand-in for the Play Billing client (com.android.billingclient:billing 2.x; not served here, and there
 * is no Play store on this machine). See BillingClient for what it answers.
 * Receives the answer of BillingClient.querySkuDetailsAsync.
 */
package com.android.billingclient.api;

import java.util.List;

public interface SkuDetailsResponseListener {

    void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList);
}
