package com.android.billingclient.api;

/**
 * Tests only: switches the billing stand-in (stubs/src/.../BillingClient.java) to a paid subscription,
 * through its one package-private field, and back to unpaid.
 */
public final class TestBilling {

    private TestBilling() {
    }

    /** From now on the device owns this subscription SKU (null: unpaid again). */
    public static void own(String sku) {
        BillingClient.testOwnedSku = sku;
    }
}
