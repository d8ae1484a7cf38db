/*
 * Wraps one Play Billing client in suspend calls for connecting, querying product details,
 * launching purchases and checking ownership. getInstance creates the instance lazily and
 * registers it as the purchase listener. The billing calls first get a ready client from
 * getConnectedBillingClient, which starts a connection when needed and waits for its setup
 * callback. Results of launchBillingFlow arrive in onPurchasesUpdated, which acknowledges each
 * purchase and reports through the callback stored by the latest buyProduct. A cached purchase
 * list, valid while latestPurchasesFetched is true, backs isProductPurchased and is dropped
 * whenever a purchase update arrives.
 */
package com.bravovik.remoteforandroidtv.ads.inapp

import android.content.Context
import androidx.appcompat.app.AppCompatActivity
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.ProductDetailsResponseListener
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import com.android.billingclient.api.QueryPurchasesResponseListener
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class InAppPurchasesManager private constructor() : PurchasesUpdatedListener {

    companion object {

        /**
         * The instance and its client are built only on the first call, so the client keeps that
         * call's context and later contexts are ignored.
         */
        fun getInstance(context: Context): InAppPurchasesManager {
            if (HOLDER.INSTANCE == null) {
                HOLDER.INSTANCE = InAppPurchasesManager()
                HOLDER.INSTANCE!!.init(context)
            }

            return HOLDER.INSTANCE!!
        }
    }

    private var billingClient: BillingClient? = null
    /**
     * Replaced by every buyProduct call that connects, so only the most recently supplied callback
     * receives purchase results.
     */
    private var callback: InAppPurchaseCallback? = null
    private var latestPurchases: List<Purchase>? = null
    /**
     * True only after a query completed with a non-null list and no purchase update has arrived
     * since; while true, fetchPurchasesList answers from latestPurchases without querying.
     */
    private var latestPurchasesFetched = false

    /**
     * used for singleton initialization. see [getInstance]
     */
    object HOLDER {
        var INSTANCE: InAppPurchasesManager? = null

    }

    /**
     * Registering this object as the listener is what routes the outcome of launchBillingFlow into
     * onPurchasesUpdated.
     */
    fun init(context: Context) {
        billingClient = BillingClient.newBuilder(context)
            .setListener(this)
            .enablePendingPurchases()
            .build()
    }

    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: List<Purchase>?) {
        // cached purchases are outdated once a purchase update arrives
        latestPurchasesFetched = false
        val responseCode = billingResult.responseCode
        // A non-OK code or a null list reports once with a null purchase. On success nothing is
        // reported here; each purchase reports only after its acknowledgement completes, so two
        // purchases give two callbacks.
        if (responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (purchase in purchases) {
                acknowledgePurchase(purchase.purchaseToken, purchase)
            }
        } else {
            callback?.onPurchaseResult(responseCode, null)
        }
    }

    private fun acknowledgePurchase(purchaseToken: String, purchase: Purchase) {
        val params = AcknowledgePurchaseParams.newBuilder()
            .setPurchaseToken(purchaseToken)
            .build()
        // The callback receives the acknowledgement's response code, not the purchase's, together
        // with the purchase it belongs to.
        billingClient!!.acknowledgePurchase(params) { billingResult ->
            val responseCode = billingResult.responseCode
            callback?.onPurchaseResult(responseCode, purchase)
        }
    }

    private suspend fun connectBillingClient(): Boolean {
        return withContext(Dispatchers.IO) {
            // Turns the listener-based startConnection into a suspend result: the coroutine waits
            // at await until setup finishes or the service disconnects. A deferred keeps only its
            // first value, so a disconnect after a successful setup does not change this call's
            // result.
            val connectionJob = CompletableDeferred<Boolean>()
            billingClient!!.startConnection(object : BillingClientStateListener {

                override fun onBillingServiceDisconnected() {
                    connectionJob.complete(false)
                }

                override fun onBillingSetupFinished(billingResult: BillingResult) {
                    if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                        connectionJob.complete(true)
                    } else {
                        connectionJob.complete(false)
                    }
                }
            })
            connectionJob.await()
        }
    }

    private suspend fun getConnectedBillingClient(): BillingClient? {
        return withContext(Dispatchers.IO) {
            // A ready client is reused as is; otherwise one connection attempt is made, and null
            // on failure is what callers treat as billing being unavailable.
            if (billingClient!!.isReady) {
                return@withContext billingClient
            }

            return@withContext if (connectBillingClient()) {
                billingClient
            } else {
                null
            }
        }
    }

    suspend fun buyProduct(
        activity: AppCompatActivity,
        product: ProductDetails,
        callback: InAppPurchaseCallback
    ): Boolean {

        return withContext(Dispatchers.IO) {
            // When no connection is made, false is returned before the callback is stored, so the
            // previous callback stays in place.
            val bc = getConnectedBillingClient() ?: return@withContext false
            this@InAppPurchasesManager.callback = callback

            // The below steps initiate the purchase flow by creating an instance of BillingFlowParams
            val productDetailsParamsList = listOf(
                BillingFlowParams.ProductDetailsParams.newBuilder()
                    .setProductDetails(product)
                    .build()
            )

            val flowParams = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(productDetailsParamsList)
                .build()

            // True means only that the flow was launched; its outcome arrives later through
            // onPurchasesUpdated.
            bc.launchBillingFlow(activity, flowParams)
            true
        }
    }

    suspend fun fetchProductsDetails(
        productList: List<QueryProductDetailsParams.Product>
    ): Pair<BillingResult, List<ProductDetails>> {

        val productDetailsResultJob = CompletableDeferred<Pair<BillingResult, List<ProductDetails>>>()
        val bc = getConnectedBillingClient()

        // Without a connection the method returns BILLING_UNAVAILABLE with an empty list right
        // away instead of waiting on the deferred.
        if (bc == null) {
            val badResult = BillingResult.newBuilder()
                .setResponseCode(BillingClient.BillingResponseCode.BILLING_UNAVAILABLE)
                .build()
            return Pair(badResult, ArrayList())

        } else {

            val listener = ProductDetailsResponseListener { billingResult: BillingResult, productDetailsList: List<ProductDetails> ->
                val responseCode = billingResult.responseCode
                // Both branches complete with the same pair, so callers must check the response
                // code themselves.
                if (responseCode == BillingClient.BillingResponseCode.OK) {
                    val productDetailsResult = Pair(billingResult, productDetailsList)
                    productDetailsResultJob.complete(productDetailsResult)
                } else {
                    val productDetailsResult = Pair(billingResult, productDetailsList)
                    productDetailsResultJob.complete(productDetailsResult)
                }
            }

            val params = QueryProductDetailsParams.newBuilder()
                .setProductList(productList)
                .build()

            bc.queryProductDetailsAsync(params, listener)
        }

        // Suspends until the product details listener fires.
        return productDetailsResultJob.await()
    }

    suspend fun fetchPurchasesList(): List<Purchase>? {
        return withContext(Dispatchers.IO) {
            if (latestPurchasesFetched) {
                return@withContext latestPurchases
            }

            val bc = getConnectedBillingClient()
            if (bc == null) {
                // The empty list is returned without touching the cache flag, so the next call
                // tries to query again.
                return@withContext ArrayList<Purchase>()
            }

            val purchaseHistoryResultJob = CompletableDeferred<List<Purchase>?>()

            val purchaseHistoryResponseListener =
                QueryPurchasesResponseListener { billingResult: BillingResult, list: MutableList<Purchase> ->
                    purchaseHistoryResultJob.complete(list)
                }
            val parameters = QueryPurchasesParams.newBuilder()
                .setProductType(BillingClient.ProductType.INAPP)
                .build()
            bc.queryPurchasesAsync(parameters, purchaseHistoryResponseListener)

            val list = purchaseHistoryResultJob.await()
            latestPurchases = list
            latestPurchasesFetched = list != null
            return@withContext latestPurchases
        }
    }

    suspend fun isProductPurchased(productId: String, forceCheck: Boolean = false): ProductPurchasedStatus {
        return withContext(Dispatchers.IO) {

            // Example: with forceCheck true, the list is fetched. If the flag is now true, the
            // call recurses with forceCheck false and scans the cache. If the client could not
            // connect, the flag stays false and FAILED_TO_FETCH is returned.
            if (forceCheck || !latestPurchasesFetched || latestPurchases == null) {
                fetchPurchasesList()
                if (!latestPurchasesFetched) {
                    return@withContext ProductPurchasedStatus.FAILED_TO_FETCH
                } else {
                    return@withContext isProductPurchased(productId, false)
                }
            } else {
                val purchases = latestPurchases!!
                for (purchase in purchases) {
                    val productIds = purchase.products
                    // Pending purchases do not count, so a product still awaiting payment yields
                    // DIDNT_PURCHASED.
                    if (productIds.contains(productId) && purchase.purchaseState != Purchase.PurchaseState.PENDING) {
                        return@withContext ProductPurchasedStatus.PURCHASED
                    }
                }
            }

            return@withContext ProductPurchasedStatus.DIDNT_PURCHASED
        }
    }

}
