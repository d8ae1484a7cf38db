/*
 * Runs the connect screen against a StandInTv on loopback as a user would: entering the pairing
 * code, a wrong code, no TV with a retry, plus two checks on the remote session underneath. Each
 * test starts with Wi-Fi as the active network and ConnectionSettings reset; stop() halts the TV,
 * the search task and the screen if one was built. openConnectScreen sets
 * Helpers.contactableDevice before building ConnectionActivity. waitFor advances the main looper
 * in 100 ms steps until a condition returns non-null, so every step after a tap waits on it.
 */
package connect

import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import app.commands.CommandGroup
import app.dialogs.InputDialog
import app.main.ConnectedRemote
import app.remote.tcp.ConnectionSettings
import app.search.SearchTask
import app.storage.SavedDevicesPrefs
import com.bravovik.remoteforandroidtv.App
import com.bravovik.remoteforandroidtv.adapters.smart.devices.ContactableDevice
import com.bravovik.remoteforandroidtv.connect.ConnectionActivity
import connection.ConnectionReferer
import com.bravovik.remoteforandroidtv.onlinecontainer.types.smart.SmartOnlineContainerActivity
import app.util.Helpers
import atv.remote.AdapterHolder
import atv.remote.RemoteSession
import databinding.InputDialogBinding
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowNetworkCapabilities
import stubs.tv.StandInTv
import java.nio.BufferOverflowException
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking

/** The connect screen against the stand-in TV on a loopback address, as a user goes through it. */
@RunWith(RobolectricTestRunner::class)
class ConnectPairTest {
    private var tv: StandInTv? = null
    private lateinit var screen: ActivityController<ConnectionActivity>

    @Before
    fun wifi() {
        val cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)!!
        val caps = ShadowNetworkCapabilities.newInstance()
        shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
        ConnectionSettings.reset()
    }

    @After
    fun stop() {
        tv?.stop()
        SearchTask.getInstance().stop(false)
        // screen is set only once a test opens the connect screen, hence the check.
        if (::screen.isInitialized) screen.pause().stop().destroy()
    }

    /**
     * The started TV is kept in tv so stop() halts it.
     */
    private fun startTv(kind: StandInTv.Kind): StandInTv = app.main.ConnectedRemote.startTv(kind).also { tv = it }

    /** Opens the connect screen for the TV at [ip], as the search screen does. */
    private fun openConnectScreen(ip: String = tv!!.host): ConnectionActivity {
        Helpers.contactableDevice = ContactableDevice(ip, "Living room")
        val intent = Intent(RuntimeEnvironment.getApplication(), ConnectionActivity::class.java)
            .putExtra("connection_referer", ConnectionReferer.SEARCH)
            .putExtra("is_device_discovered", true)
        screen = Robolectric.buildActivity(ConnectionActivity::class.java, intent).setup()
        return screen.get()
    }

    /** Runs the main thread (and its clock) until [done] holds. */
    private fun <T> waitFor(what: String, seconds: Long = 30, done: () -> T?): T {
        val end = System.currentTimeMillis() + seconds * 1000
        while (System.currentTimeMillis() < end) {
            // idleMainLooper moves the looper clock on by 100 ms, so delayed main-thread work
            // comes due without real waiting; the short sleep gives other threads real time.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
            // The first non-null result is returned, such as the dialog or the next intent.
            done()?.let { return it }
            Thread.sleep(20)
        }
        throw AssertionError("Timed out waiting for $what")
    }

    /**
     * Only a dialog that is showing and whose submit button is laid out counts, so typeCode never
     * taps a button that cannot take the touch yet.
     */
    private fun pairingDialog(activity: ConnectionActivity): InputDialog? =
        (0 until activity.binding.root.childCount).map { activity.binding.root.getChildAt(it) }
            .filterIsInstance<InputDialog>().firstOrNull { it.isShowing && (it.binding as InputDialogBinding).submitBtn.isLaidOut }

    private fun tap(view: View) {
        val now = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        // No looper idle follows; the caller's next waitFor runs what the tap posts.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1f, 1f, 0))
    }

    private fun typeCode(dialog: InputDialog, code: String) {
        val binding = dialog.binding as InputDialogBinding
        binding.inputET.setText(code)
        tap(binding.submitBtn)
    }

    private fun pairsAndOpensRemote(kind: StandInTv.Kind) {
        val tv = startTv(kind)
        val activity = openConnectScreen()
        val dialog = waitFor("the pairing dialog") { pairingDialog(activity) }
        // awaitPairingCode gives the code the TV issued, so typing it completes pairing.
        typeCode(dialog, tv.awaitPairingCode()!!)
        val next = waitFor("the remote screen") { shadowOf(activity).nextStartedActivity }
        assertEquals(SmartOnlineContainerActivity::class.java.name, next.component?.className)
        // Success means the TV logged "pair ok", exactly one device is saved with the TV's host,
        // that device is App.connectedDevice, and the current adapter's connector is connected,
        // all before the remote screen is built.
        assertTrue(tv.received.any { it.startsWith("pair ok") })
        val saved = SavedDevicesPrefs.loadDevices().single()
        assertEquals(tv.host, saved.ip)
        assertEquals(saved.id, App.connectedDevice?.id)
        assertTrue((App.currentAdapter as app.remote5.RemoteViewModel).session.controller.manager.connector!!.isConnected())
        val remote = Robolectric.buildActivity(SmartOnlineContainerActivity::class.java, next).setup().get()
        // takeIf turns false into null so the wait keeps polling until the remote screen reports
        // connected.
        waitFor("the remote screen connected") { remote.isConnected().takeIf { it } }
    }

    @Test
    fun poloCodePairsSavesAndOpensRemote() {
        pairsAndOpensRemote(StandInTv.Kind.POLO)
        // A POLO TV also gets a configure message after pairing; it is awaited for up to 5000 ms.
        assertNotNull(tv!!.awaitEvent(5000) { it.startsWith("configure id=") })
    }

    @Test
    fun gtvCodePairsSavesAndOpensRemote() = pairsAndOpensRemote(StandInTv.Kind.GTV)

    @Test
    fun wrongCodeSaysSoAndAsksAgain() {
        val tv = startTv(StandInTv.Kind.POLO)
        val activity = openConnectScreen()
        val first = waitFor("the pairing dialog") { pairingDialog(activity) }
        val code = tv.awaitPairingCode()!!
        // Any code but the issued one: "000001" if the TV issued "000000", else "000000".
        typeCode(first, if (code == "000000") "000001" else "000000")
        waitFor("the wrong-code message") { activity.binding.statusTv.text.toString().takeIf { it == "Wrong code" } }
        val again = waitFor("the pairing dialog again") { pairingDialog(activity) }
        // The old code is passed as previous so the wait returns the newly issued code.
        typeCode(again, tv.awaitPairingCode(previous = code)!!)
        waitFor("the remote screen") { shadowOf(activity).nextStartedActivity }
    }

    @Test
    fun noTvEndsFailedAndRetryTriesAgain() {
        val activity = openConnectScreen("127.0.0.1")
        waitFor("the failed state", 60) { activity.binding.flipper.displayedChild.takeIf { it == 1 } }
        assertTrue(activity.viewModel.currentStatus is ConnectionFailedState)
        // Flipper child 0 coming back and the status leaving ConnectionFailedState show that a new
        // try began; it then fails again.
        tap(activity.binding.channelButton)
        waitFor("the retry") { activity.binding.flipper.displayedChild.takeIf { it == 0 } }
        waitFor("the next try") { activity.viewModel.currentStatus.takeIf { it !is ConnectionFailedState } }
        waitFor("the failed state again", 60) { activity.binding.flipper.displayedChild.takeIf { it == 1 } }
    }

    @Test
    fun poloIsNotConnectedWhileThePhonesKeysLoad() {
        // A bare session whose callbacks are an AdapterHolder built on it, with no screen
        // involved.
        val session = RemoteSession().also { it.callbacks = AdapterHolder(it) }
        runBlocking { session.connect(RuntimeEnvironment.getApplication(), "127.0.0.1", null) }
        // The keys load off the main thread; only then is the connection to the TV made.
        assertFalse(session.isConnected())
    }

    @Test
    fun poloTextTooLongForThePacketLeavesTheKeysWorking() {
        // The POWER command must reach the TV as "key 26 up" both before and after the oversized
        // text.
        val remote = ConnectedRemote(StandInTv.Kind.POLO).open()
        try {
            remote.activity.selectCommand(CommandGroup.POWER)
            remote.expect("key 26 up")
            val session = (App.currentAdapter as app.remote5.RemoteViewModel).session.controller.manager.connector!!
            // 70000 characters overflow the packet buffer, so sendText throws
            // BufferOverflowException.
            assertThrows(BufferOverflowException::class.java) { session.sendText("a".repeat(70000)) {} }
            // Clearing the log makes the second expect match only a key sent after the overflow.
            remote.tv.clearReceived()
            remote.activity.selectCommand(CommandGroup.POWER)
            remote.expect("key 26 up")
        } finally {
            remote.close()
        }
    }
}
