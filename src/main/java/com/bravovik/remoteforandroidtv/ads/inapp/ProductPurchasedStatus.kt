/*
 * Having three outcomes keeps a failed store read apart from not owning.
 */
package com.bravovik.remoteforandroidtv.ads.inapp

/** Whether a product is owned, or the store's purchases could not be read. */
enum class ProductPurchasedStatus {
    PURCHASED,
    DIDNT_PURCHASED,
    FAILED_TO_FETCH,
}
