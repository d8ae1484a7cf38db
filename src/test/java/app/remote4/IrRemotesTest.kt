/*
 * Drives the IR remotes from the launcher: it taps a remote type in RemoteSelectActivity's endless
 * carousel, starts the activity that was asked for, opens the model carousel, picks a model and
 * taps keys on its picture. Output is caught in two places. RecordingConsumerIr shadows
 * ConsumerIrManager and keeps every transmit, and an AudioTrack listener keeps every buffer the
 * headset jack path writes. tap, tapRemote and waitFor all end in idle, so each step's work is
 * done before the next check.
 */
package app.remote4

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.hardware.ConsumerIrManager
import android.os.Bundle
import android.os.Looper
import android.os.SystemClock
import android.speech.SpeechRecognizer
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.holder.TalvoLinHolder
import app.main.ContentModel
import app.remote.adapter.AdapterWrapper
import app.remote.ui.ListPresenter
import app.remote.ui3.RemoteSelectView
import app.remote.ui3.VoiceCommandView
import com.bravovik.remoteforandroidtv.R
import com.bravovik.remoteforandroidtv.onlinecontainer.types.ir.builtin.OnlineContainerIRActivity
import com.bravovik.remoteforandroidtv.onlinecontainer.types.ir.input.OnlineContainerIRInputActivity
import com.bravovik.remoteforandroidtv.remoteselect.RemoteSelectActivity
import databinding.CheckboxDialogBinding
import databinding.VoiceDialogBinding
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowAudioTrack
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowSpeechRecognizer
import ui.dialog.CheckboxDialog
import java.time.Duration

/** The IR remotes from the launcher: a remote type, a model from its carousel, a key on its picture. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [IrRemotesTest.RecordingConsumerIr::class])
class IrRemotesTest {

    /** The phone's IR blaster: present while [emitter] is set; records what it transmits. */
    @Implements(ConsumerIrManager::class)
    class RecordingConsumerIr {
        /**
         * Robolectric runs this in place of the real constructor, so building the manager does
         * nothing here.
         */
        @Implementation
        protected fun __constructor__(context: Context) {}

        @Implementation
        protected fun hasIrEmitter(): Boolean = emitter

        @Implementation
        protected fun transmit(frequency: Int, pattern: IntArray) {
            sent.add(frequency to pattern)
        }

        /**
         * Static, so it outlives each test. setUp clears sent, but emitter keeps whatever the last
         * test set, so a test that depends on it must set it first.
         */
        companion object {
            var emitter = false
            val sent = ArrayList<Pair<Int, IntArray>>()
        }
    }

    private val written = ArrayList<ByteArray>()
    /**
     * Keeps the bytes of each AudioTrack write. The listener is registered statically on
     * ShadowAudioTrack, which is why tearDown removes it.
     */
    private val audioListener = ShadowAudioTrack.OnAudioDataWrittenListener { _, bytes, _ -> written.add(bytes) }

    @Before
    fun setUp() {
        // Drops any TalvoLinHolder instance an earlier test left, so this test's screens get a new
        // one.
        TalvoLinHolder.instance = null
        RecordingConsumerIr.sent.clear()
        ShadowAudioTrack.addAudioDataListener(audioListener)
    }

    @After
    fun tearDown() = ShadowAudioTrack.removeAudioDataListener(audioListener)

    @Test
    fun irBlasterSendsThePickedModelsPowerCode() {
        RecordingConsumerIr.emitter = true
        shadowOf(RuntimeEnvironment.getApplication().packageManager).setSystemFeature(PackageManager.FEATURE_CONSUMER_IR, true)
        val screen = openRemote("IR Blaster", OnlineContainerIRActivity::class.java)
        pickModel(screen, "IR Blaster")
        tap(screen.window.decorView.findViewWithTag("general_power"))

        // Pronto word 006D is a 38028 Hz carrier; the leader's 342 and 171 cycles in microseconds.
        val (frequency, pattern) = RecordingConsumerIr.sent.single()
        assertEquals(38028, frequency)
        assertEquals(68, pattern.size)
        assertEquals(listOf(8993, 4496), pattern.take(2))
    }

    @Test
    fun withoutIrBlasterNothingIsSentAndTheTransmitterSaysWhy() {
        RecordingConsumerIr.emitter = false
        val screen = openRemote("IR Blaster", OnlineContainerIRActivity::class.java)
        pickModel(screen, "IR Blaster")
        tap(screen.window.decorView.findViewWithTag("general_power"))

        assertTrue(RecordingConsumerIr.sent.isEmpty())
        val said = ShadowLog.getLogsForTag("TalvoLin").map { it.msg }
        // The logged messages are the failure message, so a failing run shows what TalvoLin did
        // log.
        assertTrue(said.toString(), "Error on create transmitter: UNDEFINED" in said && "Cannot transmit data" in said)
    }

    @Test
    fun aKeyTheModelLacksIsNotSentAndOffersTheExternalTvTab() {
        RecordingConsumerIr.emitter = true
        val screen = openRemote("IR Blaster", OnlineContainerIRActivity::class.java)
        pickModel(screen, "IR Blaster")
        tap(screen.window.decorView.findViewWithTag("general_input"))
        assertTrue(RecordingConsumerIr.sent.isEmpty())

        // The offer is taken as the container's last child, the one added most recently.
        val dialog = screen.binding.container!!.let { it.getChildAt(it.childCount - 1) } as CheckboxDialog
        tap((dialog.binding as CheckboxDialogBinding).positiveButton)
        assertTrue(screen.featureProvider is app.remote.ui2.RemoteFragment)
    }

    @Test
    fun headsetJackPlaysKeysOnlyOnceTheDongleIsPlugged() {
        val screen = openRemote("IR Headset Jack", OnlineContainerIRInputActivity::class.java)
        pickModel(screen, "IR Headset Jack")
        // Held back without the dongle; every fourth key tells the user to plug it in.
        repeat(4) { tap(screen.window.decorView.findViewWithTag("general_power")) }
        assertTrue(written.isEmpty())
        assertTrue(ContentModel.findShownDialog(screen) != null)

        // A "state" of 1 in the headset-plug broadcast means plugged in. The idle lets the
        // screen's receiver handle it before the next tap.
        screen.sendBroadcast(Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1))
        idle()
        tap(screen.window.decorView.findViewWithTag("general_power"))
        assertEquals(1, written.size)
        // At least one byte is nonzero, so the key was written as sound rather than an empty
        // buffer.
        assertTrue(written.single().any { it != 0.toByte() })
    }

    @Test
    fun theModelCarouselOpensOnTheSavedRemoteAmidItsEndlessRange() {
        // The launcher saves "IR Blaster", the second of the three remotes.
        val screen = openRemote("IR Blaster", OnlineContainerIRActivity::class.java)
        tap(screen.findViewById<View>(R.id.remoteClose)!!)
        val list = screen.binding.screenContainer.findViewWithTag<RemoteSelectView>(3035).getRemotesRV()!!
        // The position mod 3 is the model's index, so 1 means IR Blaster. Being above 3 shows the
        // carousel opened away from its start.
        waitFor { list.currentItem % 3 == 1 }
        assertTrue("${list.currentItem}", list.currentItem > 3)
    }

    @Test
    fun theHeadsetJackScreenTurnedCanBeLeft() {
        // The phone turns: the screen is made again from its saved state, then the user leaves it.
        launch("IR Headset Jack", OnlineContainerIRInputActivity::class.java).recreate().pause().stop().destroy()
    }

    @Test
    fun aVoiceCommandWithoutASmartTvSaysSo() {
        val screen = openRemote("IR Blaster", OnlineContainerIRActivity::class.java)
        ShadowChoreographer.setPaused(true)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO)
        tap(screen.binding.topBar.binding.micBtn)
        val dialog = screen.binding.container!!.findViewWithTag<VoiceCommandView>(9801).binding as VoiceDialogBinding
        tap(dialog.micBtn)
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(
            Bundle().apply { putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, arrayListOf("volume up")) })
        // Waits for the dialog to replace the heard phrase with its reply, then checks that reply.
        waitFor { dialog.voiceRecognizerTv.text.toString() != "volume up" }
        assertEquals("Error: device not connected", dialog.voiceRecognizerTv.text.toString())
    }

    private fun <T : IrRemoteActivity> openRemote(name: String, screen: Class<T>): T = launch(name, screen).get()

    private fun <T : IrRemoteActivity> launch(name: String, screen: Class<T>): ActivityController<T> {
        val home = Robolectric.buildActivity(RemoteSelectActivity::class.java).setup().get()
        tapRemote(home.getRemotesRV(), name)
        var started: Intent? = null
        // nextStartedActivity removes the intent it returns, so it is kept in started the first
        // time one appears.
        waitFor { shadowOf(home).nextStartedActivity?.also { started = it } != null }
        assertEquals(screen.name, started!!.component!!.className)
        // visible() attaches the window, so the screen's views can be laid out and take touches.
        return Robolectric.buildActivity(screen, started).setup().visible()
    }

    /** Opens the model carousel from the remote tab and picks [model]; its picture gets its keys. */
    private fun pickModel(screen: IrRemoteActivity, model: String) {
        tap(screen.findViewById<View>(R.id.remoteClose)!!)
        tapRemote(screen.binding.screenContainer.findViewWithTag<RemoteSelectView>(3035).getRemotesRV()!!, model)
        waitFor { screen.window.decorView.findViewWithTag<View>("general_power") != null }
    }

    private fun tapRemote(list: RecyclerView, name: String) {
        val items = ((list.adapter as AdapterWrapper).wrapped as ListPresenter).items
        // Jumps to the item's copy near the middle of the endless range: a multiple of the list
        // size plus its index. With 3 items, Int.MAX_VALUE / 2 is 1073741823, which stays
        // 1073741823 after dividing by 3 and multiplying by 3. Index 1 then gives 1073741824,
        // whose remainder mod 3 is 1.
        list.scrollToPosition(Int.MAX_VALUE / 2 / items.size * items.size + items.indexOfFirst { it.name == name })
        idle()
        (0 until list.childCount).map { list.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.remoteName)?.text == name }.performClick()
        idle()
    }

    private fun tap(view: View) {
        val time = SystemClock.uptimeMillis()
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            // Both events share one time and land on the view's centre. A view with no size gets
            // them at 0, 0.
            view.dispatchTouchEvent(MotionEvent.obtain(time, time, action, view.width / 2f, view.height / 2f, 0))
        }
        idle()
    }

    private fun waitFor(done: () -> Boolean) {
        // At most 100 rounds of about 2 s of looper time each (5 x 400 ms). It returns quietly if
        // done never holds, leaving the next assertion to fail.
        for (i in 0 until 100) if (done()) return else idle()
    }

    /** Lets the main looper and the background work (Dispatchers.IO, Glide) run. */
    private fun idle() = repeat(5) {
        // The real sleep gives worker threads time to finish. idleFor then moves the main looper's
        // clock on 400 ms and runs whatever falls due.
        Thread.sleep(20)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400))
    }
}
