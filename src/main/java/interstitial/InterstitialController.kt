/*
 * Gates interstitials on time: the caller passes when the last one was shown, and show records the
 * new time.
 */
package interstitial

import android.os.SystemClock
import app.timer.CountdownTimer

/** A screen's interstitial, shown through its [timer] at most once per [MIN_INTERVAL]. */
class InterstitialController(private val timer: CountdownTimer) {
    /** When the last interstitial was shown (uptime ms); 0 before the first. */
    var lastShownAt = 0L

    /** Shows the ad when [MIN_INTERVAL] has passed since [since]. */
    fun show(since: Long) {
        val now = SystemClock.uptimeMillis()
        // For example, with since 0 and an uptime of 30 000 ms, 30 000 < 60 000, so no ad is
        // shown; at 61 000 the ad shows.
        if (now - since < MIN_INTERVAL) return
        lastShownAt = now
        timer.tryShowAd()
    }

    companion object {
        const val MIN_INTERVAL = 60_000L
    }
}
