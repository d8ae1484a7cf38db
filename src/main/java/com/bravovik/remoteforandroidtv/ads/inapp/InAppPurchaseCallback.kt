/*
 * Carries a purchase flow's outcome back to its caller in a single call.
 */
package com.bravovik.remoteforandroidtv.ads.inapp

import com.android.billingclient.api.Purchase

/** Hears the result of a purchase: the store's response code and the purchase, if one was made. */
interface InAppPurchaseCallback {
    fun onPurchaseResult(responseCode: Int, purchase: Purchase?)
}
