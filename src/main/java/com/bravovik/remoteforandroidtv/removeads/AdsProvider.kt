/*
 * Lists the product ids that the purchase checks go through.
 */
package com.bravovik.remoteforandroidtv.removeads

/** The store's products of the app. */
object AdsProvider {
    /** The product that turns the ads off. */
    const val no_ads = "no_ads"

    val products = listOf(no_ads)
}
