/*
 * Exposes a BillingManager and a way to open the billing page.
 */
package ru.wellalix.ceoboard.ui.billing

interface BillingManagerProvider {
    val billingManager: BillingManager
    fun openBillingPage()
}
