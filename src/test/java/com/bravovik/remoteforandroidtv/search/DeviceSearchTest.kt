/*
 * Drives the device search from the app's launcher: picking the Smart TV remote, listing TVs,
 * renaming a saved one, and connecting by a typed address, against StandInTv servers on loopback.
 * Each test sets the default network with network(), opens the search screen with openSearch(),
 * then polls with waitFor while idling the main looper. show() idles and lays the window out at
 * 1080×1920, so list rows exist as children to read and click. Every TV, activity and
 * ConnectedRemote a test makes goes into tvs, screens or remotes, and tearDown closes remotes,
 * finishes screens and stops TVs even after a failed assertion.
 */
package com.bravovik.remoteforandroidtv.search

import android.app.Activity
import android.content.Intent
import android.net.ConnectivityManager
import android.net.LinkAddress
import android.net.LinkProperties
import android.net.NetworkCapabilities
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import app.main.ConnectedRemote
import app.storage.SavedDevicesPrefs
import app.util.Helpers
import com.bravovik.remoteforandroidtv.R
import com.bravovik.remoteforandroidtv.adapters.smart.devices.saveddevices.SavedContactableDevice
import com.bravovik.remoteforandroidtv.connect.ConnectionActivity
import com.bravovik.remoteforandroidtv.manualconnection.ManualConnectionActivity
import com.bravovik.remoteforandroidtv.remoteselect.RemoteSelectActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import stubs.tv.StandInTv
import java.time.Duration

/** The device search and the manual connection, from the launcher, against stand-in TVs. */
@RunWith(RobolectricTestRunner::class)
class DeviceSearchTest {
    /**
     * Everything a test starts is added to these lists so tearDown can release it whether or not
     * the test passed.
     */
    private val tvs = ArrayList<StandInTv>()
    private val screens = ArrayList<Activity>()
    private val remotes = ArrayList<ConnectedRemote>()

    @After
    fun tearDown() {
        remotes.forEach { it.close() }
        screens.forEach { it.finish() }
        tvs.forEach { it.stop() }
    }

    @Test
    fun smartTvListsTheTvsOnTheNetworkAndATapPairsWithTheTappedOne() {
        network(wifi = true)
        // The TV to connect to listens on the ports the app dials.
        val living = StandInTv(StandInTv.Kind.POLO, "Living Room TV", StandInTv.POLO_PAIRING_PORT, StandInTv.POLO_REMOTE_PORT).start()
        tvs += living
        // Port 0 lets these TVs take any free port; they are still found by the search, but only
        // Living Room TV listens where the app dials.
        tvs += StandInTv(StandInTv.Kind.POLO, "Bedroom TV", 0, 0).start()
        // A saved TV found at a new address is kept in its own section, with the new address.
        tvs += StandInTv(StandInTv.Kind.POLO, "Den TV", 0, 0).start()
        SavedDevicesPrefs.saveDevice(SavedContactableDevice("Den TV", "10.0.0.9", "Den TV"))
        val search = openSearch()
        waitFor { search.availableDevicesListAdapter.devices.size >= 2 && SavedDevicesPrefs.loadDevices().single().ip == "127.0.0.1" }

        val rows = rowNames(search, search.binding.availableDevicesRV)
        // Den TV is in the saved section, so only the two unsaved TVs are listed here.
        assertEquals(setOf("Living Room TV", "Bedroom TV"), rows.toSet())
        // The row is picked by the index of its name, since rows need not appear in the order the
        // TVs started.
        search.binding.availableDevicesRV.getChildAt(rows.indexOf("Living Room TV")).performClick()

        // The click starts ConnectionActivity by intent without running it; the test reads that
        // intent and the device the search put in Helpers.contactableDevice.
        val next = shadowOf(search).nextStartedActivity
        assertEquals(ConnectionActivity::class.java.name, next.component!!.className)
        assertEquals("Living Room TV", Helpers.contactableDevice!!.name)
        assertEquals("127.0.0.1", Helpers.contactableDevice!!.ip)
        // Its pairing code typed, the remote screen opens connected.
        remotes += ConnectedRemote(living).open(next)
        assertTrue(remotes.last().activity.isConnected())
    }

    @Test
    fun aSavedDeviceShowsInItsSectionAndCanBeRenamed() {
        network(wifi = true)
        SavedDevicesPrefs.saveDevice(SavedContactableDevice("tv-1", "127.0.0.1", "Living Room TV"))
        val search = openSearch()
        assertEquals(listOf("Living Room TV"), rowNames(search, search.binding.myDevicesRV))

        // Rename goes edit icon, rename button, positive button, new name, submit; show() runs
        // before each lookup so the dialog that just opened is laid out.
        search.binding.myDevicesRV.getChildAt(0).findViewById<View>(R.id.deviceEditIv)!!.performClick()
        show(search).findViewById<View>(R.id.renameBtn)!!.performClick()
        tap(show(search).findViewById<View>(R.id.positiveButton)!!)
        show(search).findViewById<EditText>(R.id.inputET)!!.setText("Den TV")
        tap(show(search).findViewById<View>(R.id.submitBtn)!!)
        waitFor { rowNames(search, search.binding.myDevicesRV) == listOf("Den TV") }

        // The new nickname must be persisted, not only shown in the row.
        assertEquals("Den TV", SavedDevicesPrefs.loadDevices().single().nickname)
    }

    @Test
    fun withoutWifiTheNoWifiDialogShows() {
        // With only cellular transport the search screen shows its no-Wi-Fi dialog.
        network(wifi = false)
        val search = openSearch()
        val dialog = search.findDialogView()
        assertNotNull(dialog)
        assertEquals(search.getString(R.string.no_wifi_connection), dialog!!.findViewById<TextView>(R.id.titleTV)!!.text.toString())
    }

    @Test
    fun aTypedAddressPairsWithTheTvThereWhileBadInputIsRefused() {
        network(wifi = true)
        val tv = ConnectedRemote.startTv(StandInTv.Kind.POLO).also { tvs += it }
        val search = openSearch()
        search.binding.manualDeviceContainerView.performClick()
        val manual = start(Robolectric.buildActivity(ManualConnectionActivity::class.java, shadowOf(search).nextStartedActivity).setup().get())
        val field = manual.binding.etIpAddress

        // An empty address on Done starts nothing.
        field.setText("")
        field.onEditorAction(EditorInfo.IME_ACTION_DONE)
        assertNull(shadowOf(manual).nextStartedActivity)
        for (typed in listOf("1x", "300", "1..", "1.2.3.4.")) {
            field.setText("")
            typed.forEach { field.text!!.append(it) }
            // With three arguments, the first is the failure message: the entry that was typed.
            assertEquals(typed, typed.dropLast(1), field.text.toString())
        }
        // Three parts pass the typing filter but are refused on Done.
        field.setText("10.0.0")
        field.onEditorAction(EditorInfo.IME_ACTION_DONE)
        assertNull(shadowOf(manual).nextStartedActivity)

        field.setText("")
        // The TV's host is typed one character at a time, so it passes the same filter a user's
        // typing would.
        tv.host.forEach { field.text!!.append(it) }
        field.onEditorAction(EditorInfo.IME_ACTION_DONE)
        val next = shadowOf(manual).nextStartedActivity
        assertEquals(ConnectionActivity::class.java.name, next.component!!.className)
        assertEquals(tv.host, Helpers.contactableDevice!!.ip)
        // Its pairing code typed, the remote screen opens connected.
        remotes += ConnectedRemote(tv).open(next)
        assertTrue(remotes.last().activity.isConnected())
    }

    /** The phone's default network; with Wi-Fi its address is this machine's loopback. */
    private fun network(wifi: Boolean) {
        val cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)!!
        val caps = ShadowNetworkCapabilities.newInstance()
        shadowOf(caps).addTransportType(if (wifi) NetworkCapabilities.TRANSPORT_WIFI else NetworkCapabilities.TRANSPORT_CELLULAR)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
        val link = LinkProperties()
        link.addLinkAddress(LinkAddress("127.0.0.1/8"))
        shadowOf(cm).setLinkProperties(cm.activeNetwork, link)
    }

    /** Starts the app from its launcher, picks the Smart TV remote and opens the screen it starts. */
    private fun openSearch(): SearchActivityNew {
        val app = RuntimeEnvironment.getApplication()
        val home = start(Robolectric.buildActivity(RemoteSelectActivity::class.java,
            app.packageManager.getLaunchIntentForPackage(app.packageName)).setup().get())
        // The Smart TV entry is found by its text, then walked up until its parent is remotesRV,
        // so the click goes to the list's own row.
        var item: View = findText(show(home), "Smart TV")!!
        while ((item.parent as View).id != R.id.remotesRV) item = item.parent as View
        item.performClick()
        var next: Intent? = null
        // show() runs inside the loop so the launcher screen keeps idling and laying out until it
        // starts its next activity.
        waitFor { show(home); next = shadowOf(home).nextStartedActivity; next != null }
        assertEquals(SearchActivityNew::class.java.name, next!!.component!!.className)
        return start(Robolectric.buildActivity(SearchActivityNew::class.java, next).setup().get())
    }

    private fun <T : Activity> start(activity: T): T = activity.also { screens += it }

    /** Lets the main thread run for a second and lays the screen out; returns its root view. */
    private fun show(activity: Activity): View {
        // Idling for a second first lets posted and delayed main-thread work run; the idle after
        // layout runs anything the layout posts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        val root = activity.window.decorView
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, 1080, 1920)
        shadowOf(Looper.getMainLooper()).idle()
        return root
    }

    private fun rowNames(activity: Activity, list: ViewGroup): List<String> {
        show(activity)
        // Every row must have a deviceNameTv, or the !! fails the test.
        return (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.deviceNameTv)!!.text.toString() }
    }

    private fun findText(view: View, text: String): View? {
        if (view is TextView && view.text.toString() == text) return view
        // Depth-first, in child order; the first match wins.
        if (view is ViewGroup) for (i in 0 until view.childCount) findText(view.getChildAt(i), text)?.let { return it }
        return null
    }

    /** A finger put down and lifted inside [view]. */
    private fun tap(view: View) {
        val time = SystemClock.uptimeMillis()
        // Down and up at (1,1) in the view's own coordinates with one timestamp make a plain tap,
        // not a long press.
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, 1f, 1f, 0))
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun waitFor(condition: () -> Boolean) {
        // Polls every 100 ms for up to 40 s of wall time, idling the main looper each round and
        // sleeping so work on other threads gets real time.
        val end = System.currentTimeMillis() + 40_000
        var met = condition()
        while (!met && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(100)
            met = condition()
        }
        // Fails the test if the condition never held before the deadline.
        assertTrue(met)
    }
}
