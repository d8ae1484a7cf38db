/*
 * A thin layer over the purchases manager, with suspending calls meant for coroutines. get builds
 * a new handler on each call around the manager obtained for App.instance. checkAllPurchased
 * counts only PURCHASED as owned, so FAILED_TO_FETCH reads the same as not owned. productDetails
 * and buy pass single-product requests through to the manager.
 */
package com.bravovik.remoteforandroidtv.removeads

import androidx.appcompat.app.AppCompatActivity
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.QueryProductDetailsParams
import com.bravovik.remoteforandroidtv.App
import com.bravovik.remoteforandroidtv.ads.inapp.InAppPurchaseCallback
import com.bravovik.remoteforandroidtv.ads.inapp.InAppPurchasesManager
import com.bravovik.remoteforandroidtv.ads.inapp.ProductPurchasedStatus

/** The app's purchases of its [AdsProvider] products, through [InAppPurchasesManager]. */
class InAppPurchaseHandler private constructor(private val manager: InAppPurchasesManager) {

    /** Each product of [AdsProvider] mapped to whether the store says it is owned. */
    suspend fun checkAllPurchased(): Map<String, Boolean> =
        AdsProvider.products.associateWith { manager.isProductPurchased(it, true) == ProductPurchasedStatus.PURCHASED }

    /** The store's details (name, price) of [productId], or null when the store has none. */
    suspend fun productDetails(productId: String): ProductDetails? {
        // The query asks only for a one-time in-app product of this id.
        val product = QueryProductDetailsParams.Product.newBuilder()
            .setProductId(productId)
            .setProductType(BillingClient.ProductType.INAPP)
            .build()
        // The manager returns the billing result and the details list as a pair.
        val (result, list) = manager.fetchProductsDetails(listOf(product))
        // Any response other than OK gives null, like an empty list does; only the first detail is
        // kept.
        return if (result.responseCode == BillingClient.BillingResponseCode.OK) list.firstOrNull() else null
    }

    /** Starts the store's purchase flow of [product]; the outcome goes to [callback]. */
    suspend fun buy(activity: AppCompatActivity, product: ProductDetails, callback: InAppPurchaseCallback): Boolean =
        manager.buyProduct(activity, product, callback)

    companion object {
        // Each call makes a new handler; the manager it wraps is whatever getInstance returns.
        @JvmStatic
        fun get(): InAppPurchaseHandler = InAppPurchaseHandler(InAppPurchasesManager.getInstance(App.instance))
    }
}
