// Stand-in for Google Play Billing (not served by the registries here): the value and listener
// types of the API that the app calls. See BillingClient.kt.
package com.android.billingclient.api

class BillingResult private constructor(val responseCode: Int, val debugMessage: String) {
    class Builder internal constructor() {
        private var code = 0
        private var message = ""
        fun setResponseCode(code: Int): Builder = apply { this.code = code }
        fun setDebugMessage(message: String): Builder = apply { this.message = message }
        fun build(): BillingResult = BillingResult(code, message)
    }

    companion object {
        @JvmStatic
        fun newBuilder(): Builder = Builder()
    }
}

class ProductDetails internal constructor(
    val productId: String,
    val name: String,
    val description: String,
    price: String,
) {
    val title: String = name
    /**
     * Always INAPP here, with one-time offer details, whatever the product; Play Billing gives the
     * type the store holds.
     */
    val productType: String = BillingClient.ProductType.INAPP
    val oneTimePurchaseOfferDetails: OneTimePurchaseOfferDetails? = OneTimePurchaseOfferDetails(price)

    class OneTimePurchaseOfferDetails internal constructor(val formattedPrice: String)
}

class Purchase internal constructor(val products: List<String>, val purchaseToken: String, val purchaseState: Int) {
    var isAcknowledged: Boolean = false
        internal set

    object PurchaseState {
        const val UNSPECIFIED_STATE = 0
        const val PURCHASED = 1
        const val PENDING = 2
    }
}

class QueryProductDetailsParams private constructor(val productList: List<Product>) {
    class Product private constructor(val productId: String, val productType: String) {
        class Builder internal constructor() {
            private var id = ""
            private var type = ""
            fun setProductId(id: String): Builder = apply { this.id = id }
            fun setProductType(type: String): Builder = apply { this.type = type }
            /**
             * An unset id or type stays empty here; Play Billing's builder throws when either is
             * missing.
             */
            fun build(): Product = Product(id, type)
        }

        companion object {
            @JvmStatic
            fun newBuilder(): Builder = Builder()
        }
    }

    class Builder internal constructor() {
        private var list: List<Product> = emptyList()
        fun setProductList(list: List<Product>): Builder = apply { this.list = list }
        /**
         * An empty list is accepted here; Play Billing's builder throws on an empty product list.
         */
        fun build(): QueryProductDetailsParams = QueryProductDetailsParams(list)
    }

    companion object {
        @JvmStatic
        fun newBuilder(): Builder = Builder()
    }
}

class QueryPurchasesParams private constructor(val productType: String) {
    class Builder internal constructor() {
        private var type = ""
        fun setProductType(type: String): Builder = apply { this.type = type }
        fun build(): QueryPurchasesParams = QueryPurchasesParams(type)
    }

    companion object {
        @JvmStatic
        fun newBuilder(): Builder = Builder()
    }
}

class BillingFlowParams private constructor(val productDetailsParamsList: List<ProductDetailsParams>) {
    class ProductDetailsParams private constructor(val productDetails: ProductDetails) {
        class Builder internal constructor() {
            private var details: ProductDetails? = null
            fun setProductDetails(details: ProductDetails): Builder = apply { this.details = details }
            fun build(): ProductDetailsParams = ProductDetailsParams(details!!)
        }

        companion object {
            @JvmStatic
            fun newBuilder(): Builder = Builder()
        }
    }

    class Builder internal constructor() {
        private var list: List<ProductDetailsParams> = emptyList()
        fun setProductDetailsParamsList(list: List<ProductDetailsParams>): Builder = apply { this.list = list }
        fun build(): BillingFlowParams = BillingFlowParams(list)
    }

    companion object {
        @JvmStatic
        fun newBuilder(): Builder = Builder()
    }
}

class AcknowledgePurchaseParams private constructor(val purchaseToken: String) {
    class Builder internal constructor() {
        private var token = ""
        fun setPurchaseToken(token: String): Builder = apply { this.token = token }
        fun build(): AcknowledgePurchaseParams = AcknowledgePurchaseParams(token)
    }

    companion object {
        @JvmStatic
        fun newBuilder(): Builder = Builder()
    }
}

fun interface PurchasesUpdatedListener {
    fun onPurchasesUpdated(billingResult: BillingResult, purchases: List<Purchase>?)
}

interface BillingClientStateListener {
    fun onBillingSetupFinished(billingResult: BillingResult)
    fun onBillingServiceDisconnected()
}

fun interface ProductDetailsResponseListener {
    fun onProductDetailsResponse(billingResult: BillingResult, productDetailsList: List<ProductDetails>)
}

fun interface QueryPurchasesResponseListener {
    fun onQueryPurchasesResponse(billingResult: BillingResult, purchases: MutableList<Purchase>)
}

fun interface AcknowledgePurchaseResponseListener {
    fun onAcknowledgePurchaseResponse(billingResult: BillingResult)
}
