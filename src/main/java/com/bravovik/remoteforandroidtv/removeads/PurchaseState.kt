/*
 * fromValue never yields NO_INTERNET, so that state must be assigned directly.
 */
package com.bravovik.remoteforandroidtv.removeads

/** What the remove-ads screen shows about the purchase. */
enum class PurchaseState {
    DID_NOT_PURCHASE,
    PURCHASED,
    NO_INTERNET;

    companion object {
        @JvmStatic
        fun fromValue(purchased: Boolean): PurchaseState = if (purchased) PURCHASED else DID_NOT_PURCHASE
    }
}
