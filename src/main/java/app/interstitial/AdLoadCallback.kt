/*
 * Handles one interstitial load result for a controller. A loaded ad is stored, resets the failure
 * count and is shown at once if asked. A null result counts as a failure and may retry.
 */
package app.interstitial

import com.google.android.gms.ads.interstitial.InterstitialAd

class AdLoadCallback(
    val controller: InterstitialAdController,
    val showAfterLoad: Boolean
) : (InterstitialAd?) -> Unit {

    override fun invoke(loadedAd: InterstitialAd?) {

        // Set before branching so the retry in onLoadFailed reuses the same show request.
        controller.pendingShow = showAfterLoad

        if (loadedAd != null) {
            controller.loadedAd = loadedAd
            controller.failCount = 0
            controller.stateLiveData.postValue(AdState.IDLE)
            controller.listener?.onAdLoaded()

            if (controller.pendingShow) {
                controller.pendingShow = false
                controller.tryShowAd()
            }
        } else {
            controller.listener?.onAdLoadFailed()
            controller.onLoadFailed()
        }
    }
}
