/*
 * Checks when CountdownTimer asks StandInAds for an interstitial and when it shows one. The timer
 * is driven either by calling advance directly with seconds or by letting an
 * OnlineContainerIRActivity run on the main looper's clock. CountdownTimer's interval and elapsed
 * are shared by every instance, and StandInAds keeps its request and show lists, so every test
 * resets all three first.
 */
package app.timer

import com.bravovik.remoteforandroidtv.onlinecontainer.types.ir.builtin.OnlineContainerIRActivity
import android.os.Looper
import com.bumptech.glide.d
import com.google.android.gms.ads.StandInAds
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class InterstitialScheduleTest {

    @Test
    fun adIsAskedForOnlyOnceEachIntervalHasPassed() {
        StandInAds.reset()
        CountdownTimer.interval = 0
        CountdownTimer.elapsed = 0.0
        val host = Robolectric.buildActivity(OnlineContainerIRActivity::class.java).get()
        // The lambda answers true here, letting the host take the ad. The last test passes false.
        val timer = CountdownTimer(host, 5, { true }, 0L)
        timer.withUnitId = "inter_remote"
        timer.threshold = 30

        // With threshold 30 and steps of 10, the count reaches 10 and 20, then 30 on the third
        // step, the first at which an ad is asked for and shown.
        timer.advance(10.0)
        timer.advance(10.0)
        assertEquals(0, StandInAds.interstitialRequests.size)
        timer.advance(10.0)
        assertEquals(listOf("inter_remote"), StandInAds.interstitialRequests)
        assertEquals(listOf("inter_remote"), StandInAds.interstitialShows)

        // The shown ad starts the next wait: nothing is asked for before it has passed.
        timer.advance(10.0)
        // Two steps after the show ask for nothing. The third, 30 s after it, asks again and shows
        // the second ad.
        timer.advance(10.0)
        assertEquals(1, StandInAds.interstitialRequests.size)
        timer.advance(10.0)
        assertEquals(2, StandInAds.interstitialShows.size)
    }

    @Test
    fun theIrScreenAsksForItsFirstAdAfterTheConfiguredWait() {
        StandInAds.reset()
        CountdownTimer.interval = 0
        CountdownTimer.elapsed = 0.0
        d.p().putString("curr_session_state_name", "IR")
        Robolectric.buildActivity(OnlineContainerIRActivity::class.java).setup()

        // The config's wait is 60 to 120 s on the screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59))
        assertEquals(0, StandInAds.interstitialShows.size)
        // 59 plus 62 is 121 s, past the 120 s the wait can reach, so one ad must have shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(62))
        assertEquals(listOf("inter_online_container"), StandInAds.interstitialShows)
    }

    @Test
    fun backOnTheIrScreenNoMoreAdsShowOnceItsCapIsPassed() {
        StandInAds.reset()
        CountdownTimer.interval = 0
        CountdownTimer.elapsed = 0.0
        d.p().putString("curr_session_state_name", "IR")
        val screen = Robolectric.buildActivity(OnlineContainerIRActivity::class.java).setup()
        // Staying on the screen shows an ad after each wait: two pass its cap of one.
        repeat(300) { if (StandInAds.interstitialShows.size < 2) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)) }
        assertEquals(2, StandInAds.interstitialShows.size)
        // Leaving and returning must not start the shows again: 300 s more still leaves two.
        screen.pause().resume()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(300))
        assertEquals(2, StandInAds.interstitialShows.size)
    }

    @Test
    fun noAdIsAskedForWhileTheScreenMayNotShowOne() {
        StandInAds.reset()
        CountdownTimer.interval = 0
        CountdownTimer.elapsed = 0.0
        val host = Robolectric.buildActivity(OnlineContainerIRActivity::class.java).get()
        val timer = CountdownTimer(host, 5, { false }, 0L)
        timer.withUnitId = "inter_remote"
        timer.threshold = 10
        // Threshold 10 is met on this first step, which sends the one request.
        timer.advance(10.0)
        // The ad loads but the screen refuses it, so the controller waits (PENDING) and asks no more.
        timer.advance(10.0)
        assertEquals(0, StandInAds.interstitialShows.size)
        assertEquals(1, StandInAds.interstitialRequests.size)
    }
}
