// Stand-in for Google Mobile Ads (not served by the registries here): an interstitial that shows
// nothing real. A load is recorded in StandInAds and answered with an ad; showing it is recorded
// and dismisses it at once.
package com.google.android.gms.ads.interstitial

import android.app.Activity
import android.content.Context
import com.google.android.gms.ads.AdLoadCallback
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.StandInAds

abstract class InterstitialAd {
    abstract val adUnitId: String
    var fullScreenContentCallback: FullScreenContentCallback? = null

    abstract fun show(activity: Activity)

    companion object {
        @JvmStatic
        fun load(context: Context, adUnitId: String, request: AdRequest, callback: InterstitialAdLoadCallback) {
            StandInAds.interstitialRequests.add(adUnitId)
            callback.onAdLoaded(StandInInterstitial(adUnitId))
        }
    }
}

private class StandInInterstitial(override val adUnitId: String) : InterstitialAd() {
    /**
     * Shows and dismisses at once, with no impression or click callback; Mobile Ads keeps the ad
     * on screen until the user closes it.
     */
    override fun show(activity: Activity) {
        StandInAds.interstitialShows.add(adUnitId)
        fullScreenContentCallback?.onAdShowedFullScreenContent()
        fullScreenContentCallback?.onAdDismissedFullScreenContent()
    }
}

abstract class InterstitialAdLoadCallback : AdLoadCallback<InterstitialAd>()
