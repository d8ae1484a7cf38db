package app.main

import app.commands.CommandGroup
import app.device.RemoteFeature
import app.main.ConnectedRemote.Companion.tap
import app.main.ConnectedRemote.Companion.waitFor
import app.remote.RemoteControlFragment
import app.remote5.RemoteViewModel
import com.bravovik.remoteforandroidtv.App
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.tv.StandInTv

/** The media remote tab of the smart remote screen, connected to the stand-in TV. */
@RunWith(RobolectricTestRunner::class)
class RemoteKeysTest {
    private lateinit var remote: ConnectedRemote

    @Before
    fun open() {
        remote = ConnectedRemote(StandInTv.Kind.GTV).open()
    }

    @After
    fun close() = remote.close()

    /**
     * Waits for both halves of the press, then clears the record. expect searches every event
     * recorded so far, so without the clear a later check could match an earlier press.
     */
    private fun pressed(code: Int) {
        remote.expect("key $code down")
        remote.expect("key $code up")
        remote.tv.clearReceived()
    }

    @Test
    fun eachKeyReachesTheTvAsItsKeyCode() {
        remote.activity.openFeature(RemoteFeature.MEDIA)
        val tab = remote.activity.featureProvider as RemoteControlFragment
        // A positive edge size shows the tab has measured the d-pad, so its width and height are
        // real.
        val b = waitFor("the measured d-pad") { tab.binding?.takeIf { tab.edgeSize > 0f } }
        val w = b.dpadLayout.width.toFloat()
        val h = b.dpadLayout.height.toFloat()
        // The d-pad sends the arrow nearest to where the finger went down.
        tap(b.dpadLayout, 10f, h / 2 - 1); pressed(21)
        tap(b.dpadLayout, w / 2 - 1, 10f); pressed(19)
        tap(b.dpadLayout, w - 10, h / 2 - 1); pressed(22)
        tap(b.dpadLayout, w / 2 - 1, h - 10); pressed(20)
        tap(b.okTV); pressed(23)
        tap(b.backBtn); pressed(4)
        tap(b.homeBtn); pressed(3)
        // The volume area: the right half raises, the left half lowers.
        tap(b.volumeLayout, b.volumeLayout.width - 5f, 5f); pressed(24)
        tap(b.volumeLayout, 5f, 5f); pressed(25)
        // Play and pause take turns on the same button.
        tap(b.vcrPlayContainer); pressed(126)
        tap(b.vcrPlayContainer); pressed(127)
        tap(b.vcrBackwardIV); pressed(89)
        tap(b.vcrForwardIV); pressed(90)
        tap(b.vcrPreviousIV); pressed(88)
        tap(b.vcrNextIV); pressed(87)
    }

    @Test
    fun powerFromTheActionsMenuPressesThePowerKey() {
        remote.activity.selectCommand(CommandGroup.POWER)
        pressed(26)
    }

    @Test
    fun backDisconnectsAndReturnsToRemoteSelection() {
        remote.activity.onBackPressedDispatcher.onBackPressed()
        // Any event starting with disconnected counts, whatever follows.
        waitFor("the disconnect") { remote.tv.received.firstOrNull { it.startsWith("disconnected") } }
        // Remote selection (with the search on top) opens once the TV is let go; it marks the
        // device as connected at least once.
        waitFor("remote selection") { com.bumptech.glide.d.p().isFlagSet("connected_at_least_once").takeIf { it } }
        // Passes when there is no connector or it reports not connected.
        assertTrue((App.currentAdapter as RemoteViewModel).session.controller.manager.connector?.isConnected() != true)
    }
}
