package app.main

import android.os.SystemClock
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.inputmethod.EditorInfo
import app.device.RemoteFeature
import app.remote5.TvAppState
import io.bytes.VoiceSearchClient
import app.main.ConnectedRemote.Companion.idle
import app.main.ConnectedRemote.Companion.tap
import app.main.ConnectedRemote.Companion.waitFor
import app.remote5.RemoteViewModel
import app.tv.pairing.VoiceTransport
import com.bravovik.remoteforandroidtv.App
import textinput.TextSendQueue
import app.ui.devices.DialogBinder
import app.ui2.TouchPadFragment
import databinding.QuickInputBinding
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.tv.StandInTv

/** The touchpad tab and the keyboard dialog of the smart remote screen, connected to the stand-in TV. */
@RunWith(RobolectricTestRunner::class)
class TouchPadKeyboardTest {
    private lateinit var remote: ConnectedRemote

    @Before
    fun open() {
        remote = ConnectedRemote(StandInTv.Kind.GTV).open()
    }

    @After
    fun close() = remote.close()

    @Test
    fun swipeRightMovesRightAndTapSendsOk() {
        remote.activity.openFeature(RemoteFeature.TOUCH_PAD)
        val surface = (remote.activity.featureProvider as TouchPadFragment).binding!!.touchPadSurface
        val t = SystemClock.uptimeMillis()
        surface.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100f, 100f, 0))
        // One move 200 px to the right at the same height, then the finger lifts there.
        surface.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 300f, 100f, 0))
        surface.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 300f, 100f, 0))
        remote.expect("key 22 up")
        tap(surface, 100f, 100f)
        remote.expect("key 23 up")
        // An exact list: the swipe gave a single right key, the tap a centre key after it, and
        // nothing else.
        assertEquals(listOf("key 22 down", "key 22 up", "key 23 down", "key 23 up"), remote.tv.received)
    }

    @Test
    fun aLongPressIsNoTap() {
        remote.activity.openFeature(RemoteFeature.TOUCH_PAD)
        val surface = (remote.activity.featureProvider as TouchPadFragment).binding!!.touchPadSurface
        val t = SystemClock.uptimeMillis()
        surface.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100f, 100f, 0))
        // The finger stays down while the looper clock moves on, well past a short tap.
        idle(700)
        // Stamped with the clock after idling, so the press lasts as long as the looper clock
        // moved.
        surface.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 100f, 100f, 0))
        idle(1000)
        assertEquals(emptyList<String>(), remote.tv.received)
    }

    @Test
    fun typedTextDeleteAndEnterReachTheTvAndDoneOnEmptySendsNothing() {
        remote.activity.showSearchDialog(null)
        val dialog = waitFor("the keyboard") { ContentModel.findShownDialog(remote.activity) as? DialogBinder }
        val input = (dialog.binding as QuickInputBinding).inputET
        // Done on an empty field; a second later the TV must still have recorded nothing.
        input.onEditorAction(EditorInfo.IME_ACTION_DONE)
        idle(1000)
        assertEquals(emptyList<String>(), remote.tv.received)
        // Each step adds one letter and only that letter is sent: going from h to he sends text e.
        for (text in listOf("h", "he", "hel", "hell", "hello")) {
            input.setText(text)
            remote.expect("text ${text.last()}")
        }
        // Going from hello back to hell sends the delete key, 67, instead of text.
        input.setText("hell")
        remote.expect("key 67 up")
    }

    @Test
    fun enterInTheTvsSearchSendsEnter() {
        // The TV's voice search is bound and its app is in front: the keyboard searches.
        VoiceSearchClient.service = Any()
        VoiceSearchClient.connection = Any()
        TvAppState.foregroundPackage = "com.google.android.katniss"
        try {
            remote.activity.showSearchDialog(null)
            val dialog = waitFor("the keyboard") { ContentModel.findShownDialog(remote.activity) as? DialogBinder }
            val input = (dialog.binding as QuickInputBinding).inputET
            // The search action on the field shows the keyboard took the search path.
            assertEquals(EditorInfo.IME_ACTION_SEARCH, input.imeOptions)
            // KEYCODE_ENTER is 66, the code the TV must record.
            input.onKeyDown(KeyEvent.KEYCODE_ENTER, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER))
            remote.expect("key 66 up")
        } finally {
            // Put back even on failure, as these statics outlive the test.
            VoiceSearchClient.service = null
            VoiceSearchClient.connection = null
            TvAppState.foregroundPackage = null
        }
    }

    @Test
    fun aTextAckThePhoneCannotReadStillLetsTheNextQueuedTextGo() {
        val transport = (App.currentAdapter as RemoteViewModel).session.controller.manager.connector as VoiceTransport
        // The queue of the transport that the live session's remote is connected through.
        val queue = transport.sendQueue!!
        try {
            queue.queue.offer("first".toByteArray())
            queue.queue.offer("second".toByteArray())
            // The head, first, goes out, and the acknowledgement below must take it off the queue.
            queue.sendNext()
            // The TV's acknowledgement of "first", cut short.
            transport.handlePacket(byteArrayOf(3, 0xB2.toByte(), 1, 8))
            // first is gone despite the short acknowledgement, leaving second at the head.
            assertEquals("second", String(queue.queue.peek()!!))
        } finally {
            // Clears what the test queued and the static awaiting flag, so later tests start with
            // neither.
            queue.queue.clear()
            TextSendQueue.awaitingAck = false
        }
    }
}
