/*
 * Reports the end of a shown interstitial to its controller. Dismissal and a failure to show both
 * call onAdExpired, so the controller moves on either way.
 */
package app.interstitial

import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback

/** Follows the shown interstitial of [controller]: once it is gone, the next wait starts. */
class PopHelper(val controller: InterstitialAdController) : FullScreenContentCallback() {

    override fun onAdDismissedFullScreenContent() {
        controller.onAdExpired()
    }

    override fun onAdFailedToShowFullScreenContent(error: AdError) {
        controller.onAdExpired()
    }
}
