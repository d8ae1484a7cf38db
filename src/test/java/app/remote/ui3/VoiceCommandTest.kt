/*
 * Opens the remote screen connected to a StandInTv, opens the voice dialog from the top bar and
 * feeds it phrases through Robolectric's speech recogniser shadow. Each phrase goes through
 * listen, which waits until the controller's primary state is IDLE, taps the dialog's mic and
 * waits for a recogniser that has started listening. say then hands that recogniser the phrase as
 * its result. Each test checks the messages in the TV's received list and the text or state the
 * dialog ends in.
 */
package app.remote.ui3

import android.Manifest
import android.os.Bundle
import android.speech.SpeechRecognizer
import app.main.ConnectedRemote
import app.main.ConnectedRemote.Companion.tap
import app.main.ConnectedRemote.Companion.waitFor
import databinding.VoiceDialogBinding
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowSpeechRecognizer
import stubs.tv.StandInTv

/** The voice dialog of the remote screen, with Robolectric's recogniser hearing each phrase. */
@RunWith(RobolectricTestRunner::class)
class VoiceCommandTest {
    private lateinit var remote: ConnectedRemote
    /**
     * The recogniser that the last listen returned, or null before the first. A new listen accepts
     * only a different one, so each phrase goes to the recogniser that the latest mic tap started.
     */
    private var recognizer: SpeechRecognizer? = null

    @Before
    fun open() {
        // The dialog's wave draws itself every frame while it listens; frames then wait for the
        // clock instead of moving it on.
        ShadowChoreographer.setPaused(true)
        remote = ConnectedRemote(StandInTv.Kind.GTV).open()
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO)
    }

    @After
    fun close() = remote.close()

    /** The top bar's mic opens the dialog. */
    private fun openDialog(): VoiceCommandView {
        tap(remote.activity.binding.topBar.binding.micBtn)
        return waitFor("the voice dialog") { remote.activity.binding.container?.findViewWithTag<VoiceCommandView>(9801) }
    }

    private fun text(dialog: VoiceCommandView) = (dialog.binding as VoiceDialogBinding).voiceRecognizerTv.text.toString()

    /** Taps the dialog's mic and waits until a new recogniser listens. */
    private fun listen(dialog: VoiceCommandView): ShadowSpeechRecognizer {
        waitFor("the mic") { (dialog.controller().primary == app.voicestate.RecognitionState.IDLE).takeIf { it } }
        tap((dialog.binding as VoiceDialogBinding).micBtn)
        val latest = waitFor("the recogniser") {
            // A throw from the shadow counts as no recogniser yet. One with a last intent has been
            // asked to listen.
            runCatching { ShadowSpeechRecognizer.getLatestSpeechRecognizer() }.getOrNull()
                ?.takeIf { it !== recognizer && shadowOf(it).lastRecognizerIntent != null }
        }
        recognizer = latest
        return shadowOf(latest)
    }

    private fun VoiceCommandView.controller() = callback as app.tasks.MultiPurposeWorker

    private fun say(dialog: VoiceCommandView, phrase: String) = listen(dialog).triggerOnResults(
        Bundle().apply { putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, arrayListOf(phrase)) })

    /**
     * Scans every message the TV has received so far, not only new ones, so an earlier match also
     * satisfies it. The trailing space keeps a key prefix from matching a longer number.
     */
    private fun expectStarting(prefix: String) = waitFor(prefix) { remote.tv.received.firstOrNull { it.startsWith(prefix) } }

    @Test
    fun spokenPhrasesReachTheTv() {
        val dialog = openDialog()
        say(dialog, "volume up")
        expectStarting("key 24 ")
        say(dialog, "go left")
        expectStarting("key 21 ")
        say(dialog, "open Netflix")
        expectStarting("launch ")
        // Needed because the Netflix launch is still in received and would otherwise satisfy the
        // next "launch " check on its own.
        remote.tv.clearReceived()
        // A phrase that no rule takes is searched for on the TV: an app of that name opens.
        say(dialog, "YouTube")
        expectStarting("launch ")
        waitFor("the result") { text(dialog).takeIf { it.startsWith("YouTube ") } }
    }

    @Test
    fun turnOnSendsPowerAndTheDialogShowsTheResult() {
        val dialog = openDialog()
        say(dialog, "turn on the TV")
        expectStarting("key 26 ")
        waitFor("the result") { (dialog.controller().primary == app.voicestate.RecognitionState.IDLE).takeIf { it } }
    }

    @Test
    fun aRecogniserErrorShowsAndSendsNothing() {
        val dialog = openDialog()
        listen(dialog).triggerOnError(SpeechRecognizer.ERROR_NO_MATCH)
        waitFor("the error") { text(dialog).takeIf { it.startsWith("Speech was not recognised") } }
        // Gives any late send time to arrive before the check that none came.
        ConnectedRemote.idle(1000)
        assertTrue(remote.tv.received.none { it.startsWith("key ") || it.startsWith("launch ") })
        assertEquals(app.voicestate.RecognitionState.IDLE, dialog.controller().primary)
    }
}
