// Stand-in for Google Mobile Ads (not served by the registries here): a banner view that loads
// nothing real. It stays empty, records its request in StandInAds and reports it loaded.
package com.google.android.gms.ads

import android.content.Context
import android.widget.FrameLayout

class AdView(context: Context) : FrameLayout(context) {
    var adUnitId: String? = null
    var adSize: AdSize? = null
    var adListener: AdListener? = null

    /**
     * Reports loaded at once, with no network call, even when no ad unit id or size was set, where
     * Mobile Ads throws an IllegalStateException.
     */
    fun loadAd(request: AdRequest) {
        StandInAds.bannerRequests.add(adUnitId ?: "")
        adListener?.onAdLoaded()
    }

    fun pause() {}

    fun resume() {}

    fun destroy() {}
}

class AdSize private constructor(val width: Int, val height: Int) {
    companion object {
        @JvmField
        val BANNER = AdSize(320, 50)
    }
}

class AdRequest private constructor() {
    class Builder {
        fun build(): AdRequest = AdRequest()
    }
}

open class AdError(val code: Int, val message: String)

class LoadAdError(code: Int, message: String) : AdError(code, message)

abstract class AdListener {
    open fun onAdLoaded() {}
    open fun onAdFailedToLoad(error: LoadAdError) {}
    open fun onAdOpened() {}
    open fun onAdClosed() {}
    open fun onAdClicked() {}
    open fun onAdImpression() {}
}

abstract class AdLoadCallback<AdT> {
    open fun onAdLoaded(ad: AdT) {}
    open fun onAdFailedToLoad(error: LoadAdError) {}
}

abstract class FullScreenContentCallback {
    open fun onAdDismissedFullScreenContent() {}
    open fun onAdFailedToShowFullScreenContent(error: AdError) {}
    open fun onAdShowedFullScreenContent() {}
    open fun onAdImpression() {}
    open fun onAdClicked() {}
}

/** What the stand-in was asked for: banner loads, interstitial loads and shows, by ad unit id. */
object StandInAds {
    val bannerRequests = ArrayList<String>()
    val interstitialRequests = ArrayList<String>()
    val interstitialShows = ArrayList<String>()

    fun reset() {
        bannerRequests.clear()
        interstitialRequests.clear()
        interstitialShows.clear()
    }
}
