/*
 * Adapts the Mobile Ads interstitial load result to the app's AdLoadCallback, which receives
 * either the loaded ad or null.
 */
package adloading

import app.interstitial.AdListener
import app.interstitial.AdLoadCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback

/**
 * Hands an interstitial load's result to [callback]: the ad, or null when none loaded. A loaded
 * ad reports its showing to the controller's pop helper. [listener] is the controller's listener
 * at the time of the request.
 */
class LoadResultCallback(val callback: AdLoadCallback, val listener: AdListener?) : InterstitialAdLoadCallback() {

    override fun onAdLoaded(ad: InterstitialAd) {
        // The full-screen callback is set before the ad is handed on, so the pop helper hears
        // every show and dismissal of this ad.
        ad.fullScreenContentCallback = callback.controller.popHelper
        callback(ad)
    }

    override fun onAdFailedToLoad(error: LoadAdError) {
        // The load error is dropped; the callback learns only that no ad came.
        callback(null)
    }
}
