/*
 * Stand-in for the Play Billing client (com.android.billingclient:billing 2.x; not served here, and there
 * is no Play store on this machine). See BillingClient for what it answers.
 * Told when the connection to the billing service is set up or lost.
 */
package com.android.billingclient.api;

public interface BillingClientStateListener {

    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
