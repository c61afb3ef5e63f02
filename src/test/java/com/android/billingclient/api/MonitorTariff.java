package com.android.billingclient.api;

/** Tests only: makes the billing stand-in answer that the device owns a subscription (null: unpaid). */
public final class MonitorTariff {

    private MonitorTariff() {
    }

    public static void own(String sku) {
        BillingClient.testOwnedSku = sku;
    }
}
