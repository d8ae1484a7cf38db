/*
 * Three callbacks that a controller's load and show steps report to.
 */
package app.interstitial

/** Hears an interstitial controller's loads and shows. */
interface AdListener {
    fun onAdLoaded()
    fun onAdLoadFailed()
    fun onAdPopping()
}
