package app.main

import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import app.dialogs.InputDialog
import app.remote.tcp.ConnectionSettings
import app.search.SearchTask
import app.util.Helpers
import com.bravovik.remoteforandroidtv.adapters.smart.devices.ContactableDevice
import com.bravovik.remoteforandroidtv.connect.ConnectionActivity
import com.bravovik.remoteforandroidtv.onlinecontainer.types.smart.SmartOnlineContainerActivity
import connection.ConnectionReferer
import databinding.InputDialogBinding
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowNetworkCapabilities
import stubs.tv.StandInTv
import java.util.concurrent.TimeUnit

/** The remote screen of a stand-in TV on a loopback address, reached as a user does: pairing, then the remote. */
class ConnectedRemote(
    /** The TV on the ports the app dials (by default at an address of its own). */
    val tv: StandInTv,
) {
    /**
     * Puts the TV at a random loopback address through startTv.
     */
    constructor(kind: StandInTv.Kind) : this(startTv(kind))

    /**
     * Kept so close can destroy the connect screen even when opening fails after it was built.
     */
    private var connect: ActivityController<ConnectionActivity>? = null
    lateinit var screen: ActivityController<SmartOnlineContainerActivity>
    val activity: SmartOnlineContainerActivity get() = screen.get()

    /** The short way: on Wi-Fi, opens the connect screen for the TV as the search screen does, then [open]s it. */
    fun open(): ConnectedRemote {
        val app = RuntimeEnvironment.getApplication()
        val cm = app.getSystemService(ConnectivityManager::class.java)!!
        val caps = ShadowNetworkCapabilities.newInstance()
        shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        // Marks the active network as Wi-Fi, so the app finds the phone on Wi-Fi.
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
        // The device the connect screen pairs with: the TV's address, under the same name the TV
        // was started with.
        Helpers.contactableDevice = ContactableDevice(tv.host, "Living room")
        return open(Intent(app, ConnectionActivity::class.java)
            .putExtra("connection_referer", ConnectionReferer.SEARCH).putExtra("is_device_discovered", true))
    }

    /**
     * Starts the connect screen from [connectIntent], types the TV's pairing code, then opens the
     * remote screen it starts and waits until it is connected.
     */
    fun open(connectIntent: Intent): ConnectedRemote = try {
        connectAndOpen(connectIntent)
    } catch (e: Throwable) {
        // Tears down whatever was built before the failure, then rethrows the failure unchanged.
        close()
        throw e
    }

    private fun connectAndOpen(intent: Intent): ConnectedRemote {
        ConnectionSettings.reset()
        // Stored in connect before anything later can fail, so close can reach it.
        val connecting = Robolectric.buildActivity(ConnectionActivity::class.java, intent).setup().also { connect = it }.get()
        // The dialog is a direct child view of the screen's root, and only a showing one with a
        // laid-out submit button can take the tap.
        val dialog = waitFor("the pairing dialog") {
            (0 until connecting.binding.root.childCount).map { connecting.binding.root.getChildAt(it) }
                .filterIsInstance<InputDialog>().firstOrNull { it.isShowing && (it.binding as InputDialogBinding).submitBtn.isLaidOut }
        }
        val input = dialog.binding as InputDialogBinding
        input.inputET.setText(tv.awaitPairingCode()!!)
        tap(input.submitBtn)
        // The intent the connect screen started once pairing went through becomes the remote
        // screen.
        val next = waitFor("the remote screen") { shadowOf(connecting).nextStartedActivity }
        screen = Robolectric.buildActivity(SmartOnlineContainerActivity::class.java, next).setup()
        // takeIf turns false into null, so the wait goes on until the screen reports connected.
        waitFor("the connection") { activity.isConnected().takeIf { it } }
        // Events from connecting are dropped, so each test sees only what it causes.
        tv.clearReceived()
        return this
    }

    fun close() {
        // screen is assigned late in connectAndOpen, and this check lets close run after an
        // earlier failure.
        if (::screen.isInitialized) screen.pause().stop().destroy()
        connect?.pause()?.stop()?.destroy()
        SearchTask.getInstance().stop(false)
        tv.stop()
    }

    /** The TV records [event] (e.g. "key 21 up"), running the app's main thread meanwhile. */
    fun expect(event: String) = waitFor(event) { tv.received.firstOrNull { it == event } }

    companion object {
        /**
         * A TV on the ports the app dials, at a random address of 127.0.0.0/8, so that neither a
         * TV left open nor another test run on this machine holds its ports.
         */
        fun startTv(kind: StandInTv.Kind): StandInTv {
            val random = java.util.Random()
            var attempt = 0
            while (true) {
                // The second and fourth parts range over 1..254 and the third over 0..255. So
                // 127.0.x.x is never picked, and the last part is never 0 or 255. For example,
                // draws of 0, 0 and 0 give 127.1.0.1.
                val host = "127.${1 + random.nextInt(254)}.${random.nextInt(256)}.${1 + random.nextInt(254)}"
                try {
                    return StandInTv(kind, "Living room", StandInTv.POLO_PAIRING_PORT, StandInTv.POLO_REMOTE_PORT,
                        advertise = false, host = host).start()
                } catch (e: java.net.BindException) {
                    // Only a taken port is retried, on up to twenty addresses, and the twentieth
                    // failure is rethrown; any other error ends the loop at once.
                    if (++attempt == 20) throw e
                }
            }
        }

        /** Runs the main thread (and its clock) until [done] gives a value. */
        fun <T> waitFor(what: String, seconds: Long = 30, done: () -> T?): T {
            val end = System.currentTimeMillis() + seconds * 1000
            while (System.currentTimeMillis() < end) {
                // Each round moves the looper clock 100 ms and runs what falls due. With at least
                // 20 ms of real sleep per round, a 30 s wait runs at most about 1,500 rounds, so
                // up to about 150 s of looper time.
                ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
                // Checked after idling, so even a value ready at the start costs one round.
                done()?.let { return it }
                Thread.sleep(20)
            }
            throw AssertionError("Timed out waiting for $what")
        }

        /** Lets the app run for about [millis] ms. */
        fun idle(millis: Long) {
            val end = System.currentTimeMillis() + millis
            while (System.currentTimeMillis() < end) {
                // Looper time moves 50 ms per round while a round takes at least 20 ms of real
                // time, so the app's clock can run up to two and a half times faster than the wall
                // clock.
                ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS)
                Thread.sleep(20)
            }
        }

        /** A finger down and up at ([x], [y]) of [view]. */
        fun tap(view: View, x: Float = 1f, y: Float = 1f) {
            val now = SystemClock.uptimeMillis()
            // Down and up share one down time, and the up's event time is 50 ms later, so the view
            // gets a short tap at coordinates local to it.
            view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0))
            view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0))
        }
    }
}
