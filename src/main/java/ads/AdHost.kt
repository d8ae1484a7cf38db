/*
 * Implemented by screens that show interstitials; the screen is asked before an ad and told how
 * the ad ended.
 */
package ads

/** A screen that shows interstitials: whether one may show now, and what follows one. */
interface AdHost {
    fun canShowAd(): Boolean

    fun onAdDismissed()

    fun onAdFailed()
}
