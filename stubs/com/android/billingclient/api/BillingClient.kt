// Stand-in for Google Play Billing (not served by the registries here). The store it answers for
// is StandInStore: it lists the app's product with a price, answers every purchase flow unpaid,
// and owns a purchase only when a test's own call sets one (StandInStore.setPurchase). It answers
// at once, on the caller's thread.
package com.android.billingclient.api

import android.app.Activity
import android.content.Context

class BillingClient private constructor(private val listener: PurchasesUpdatedListener?) {

    object BillingResponseCode {
        const val SERVICE_DISCONNECTED = -1
        const val OK = 0
        const val USER_CANCELED = 1
        const val SERVICE_UNAVAILABLE = 2
        const val BILLING_UNAVAILABLE = 3
        const val ITEM_UNAVAILABLE = 4
        const val ERROR = 6
        const val ITEM_ALREADY_OWNED = 7
    }

    object ProductType {
        const val INAPP = "inapp"
        const val SUBS = "subs"
    }

    class Builder internal constructor() {
        private var listener: PurchasesUpdatedListener? = null
        fun setListener(listener: PurchasesUpdatedListener): Builder = apply { this.listener = listener }
        fun enablePendingPurchases(): Builder = this
        /**
         * Builds without a listener or enablePendingPurchases too, where Play Billing's builder
         * throws.
         */
        fun build(): BillingClient = BillingClient(listener)
    }

    var isReady: Boolean = false
        private set

    /**
     * onBillingServiceDisconnected is never called here; the client stays ready until
     * endConnection.
     */
    fun startConnection(listener: BillingClientStateListener) {
        isReady = StandInStore.available
        if (isReady) StandInStore.clients.add(this)
        listener.onBillingSetupFinished(result(if (isReady) BillingResponseCode.OK else BillingResponseCode.BILLING_UNAVAILABLE))
    }

    fun endConnection() {
        isReady = false
        StandInStore.clients.remove(this)
    }

    fun queryProductDetailsAsync(params: QueryProductDetailsParams, listener: ProductDetailsResponseListener) {
        val found = params.productList.mapNotNull { StandInStore.products[it.productId] }
        listener.onProductDetailsResponse(result(BillingResponseCode.OK), found)
    }

    /**
     * The product type is ignored and every owned purchase comes back; Play Billing returns only
     * purchases of the asked type.
     */
    fun queryPurchasesAsync(params: QueryPurchasesParams, listener: QueryPurchasesResponseListener) {
        val owned = StandInStore.purchases.toMutableList()
        listener.onQueryPurchasesResponse(result(BillingResponseCode.OK), owned)
    }

    /** The purchase flow: the store shows its sheet and the user leaves it unpaid. */
    fun launchBillingFlow(activity: Activity, params: BillingFlowParams): BillingResult {
        StandInStore.flows.add(params.productDetailsParamsList.map { it.productDetails.productId })
        listener?.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED), null)
        return result(BillingResponseCode.OK)
    }

    fun acknowledgePurchase(params: AcknowledgePurchaseParams, listener: AcknowledgePurchaseResponseListener) {
        StandInStore.purchases.filter { it.purchaseToken == params.purchaseToken }.forEach { it.isAcknowledged = true }
        listener.onAcknowledgePurchaseResponse(result(BillingResponseCode.OK))
    }

    internal fun deliver(purchase: Purchase) {
        listener?.onPurchasesUpdated(result(BillingResponseCode.OK), listOf(purchase))
    }

    private fun result(code: Int) = BillingResult.newBuilder().setResponseCode(code).build()

    companion object {
        @JvmStatic
        fun newBuilder(context: Context): Builder = Builder()
    }
}

/** The stand-in store behind every BillingClient. */
object StandInStore {
    internal val products = linkedMapOf("no_ads" to ProductDetails("no_ads", "Remove ads", "No more ads in the app", "€2.99"))
    internal val purchases = ArrayList<Purchase>()
    internal val clients = ArrayList<BillingClient>()

    /** The product ids of each purchase flow that was started. */
    val flows = ArrayList<List<String>>()

    /** Whether the store can be reached. */
    var available = true

    /** A test's own call: the store owns [productId] from now on and reports it to connected clients. */
    fun setPurchase(productId: String) {
        val purchase = Purchase(listOf(productId), "token-$productId", Purchase.PurchaseState.PURCHASED)
        purchases.add(purchase)
        clients.toList().forEach { it.deliver(purchase) }
    }

    fun reset() {
        purchases.clear()
        clients.clear()
        flows.clear()
        available = true
    }
}
