/*
 * Shows an interstitial ad once enough time has built up. advance adds deltas to an elapsed total
 * and loads an ad when it reaches threshold, and expiry resets the total. Elapsed time and session
 * count live in the companion, so every instance shares them.
 */
package app.timer

import ads.AdExpiryListener
import app.main.ContentModel
import app.interstitial.AdState
import app.interstitial.InterAdCoordinatorCallback
import app.interstitial.InterstitialAdController

class CountdownTimer(
    coordinator: InterAdCoordinatorCallback,
    tries: Int,
    onExpired: AdExpiryListener,
    timeoutMillis: Long
) : InterstitialAdController(coordinator, tries, onExpired, timeoutMillis) {

    var threshold = 0

    companion object {
        var interval = 0
        var elapsed = 0.0
    }

    override fun getSessionCount(): Int = interval

    override fun setSessionCount(i: Int) { interval = i }

    /** Calls this when you wanna advance the timer */
    fun advance(delta: Double) {
        if (!this.canShowAd()) return
        elapsed += delta
        // For example, threshold 30, elapsed 25 and delta 6 give 31, so an ad loads. With
        // threshold left at 0, every allowed advance loads.
        if (elapsed >= threshold && this.canShowAd()) {
            loadAd(true)
        }
    }

    override fun onMaxPopReached() {
        stateLiveData.postValue(AdState.CANCELED)
        val m = this.callback as ContentModel
        m.lifecycle.removeObserver(this)
    }

    override fun onAdCleared() {
    }

    override fun onAdExpired() {
        elapsed = 0.0
    }
}
