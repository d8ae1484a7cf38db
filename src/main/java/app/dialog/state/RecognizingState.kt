/*
 * Runs a voice session on the platform SpeechRecognizer. dismiss starts listening into the dialog,
 * partial and final results overwrite the dialog's recogniser text, onClose stops or cancels, and
 * finish releases the recogniser. A final result queues RecognitionResultSuspend on the
 * controller. onConfirm parses the phrase into a command, sends it through the controller's
 * FeatureHost and shows the outcome.
 */
package app.dialog.state

import android.content.Intent
import android.os.Bundle
import android.speech.RecognitionListener
import android.speech.RecognizerIntent
import android.speech.SpeechRecognizer
import app.analytics.AnalyticsEvent
import app.dialog.callback.DialogCallback
import app.dispatch2.RecognitionResultSuspend
import app.feature.FeatureHost
import app.remote.ui3.VoiceCommandView
import app.tasks.MultiPurposeWorker
import com.bravovik.remoteforandroidtv.R
import databinding.VoiceDialogBinding
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import voice.CommandRegistration

/**
 * The voice session that listens with the phone's SpeechRecognizer: what is heard is written into
 * the dialog, and once recognition ends the phrase is run as a command at the TV.
 */
class RecognizingState(private val controller: MultiPurposeWorker) : DialogCallback, RecognitionListener {

    private var recognizer: SpeechRecognizer? = null
    private var dialog: VoiceCommandView? = null

    init {
        // Each new instance replaces the previous one as current(), even before it listens.
        latest = this
    }

    override fun dismiss(view: VoiceCommandView) {
        dialog = view
        // One recogniser serves repeated listens until finish destroys it; this object is its
        // listener.
        val speech = recognizer ?: SpeechRecognizer.createSpeechRecognizer(view.context).also {
            it.setRecognitionListener(this)
            recognizer = it
        }
        speech.startListening(
            Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
                .putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
                .putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, true)
        )
    }

    override fun onClose(recordingUi: Boolean) {
        // Stopping makes the recogniser deliver what it heard; cancelling drops it.
        if (recordingUi) recognizer?.cancel() else recognizer?.stopListening()
    }

    override fun finish() {
        recognizer?.destroy()
        // Cleared so the next dismiss builds a fresh recogniser rather than reusing a destroyed
        // one.
        recognizer = null
    }

    override fun onConfirm(text: String, view: VoiceCommandView) {
        val command = CommandRegistration.processTextCommand(text)
        // Without a FeatureHost holder, the command is dropped and nothing is shown.
        val sink = controller.holder as? FeatureHost ?: return
        // The outcome is shown at the mic: the phrase when the TV took it, else what went wrong.
        sink.sendCommand(command, AnalyticsEvent.NORMAL_BUTTON) { error ->
            controller.queryForQueue()?.launch(Dispatchers.Main) {
                controller.showPhase(if (error == null) text else error.localizedMessage ?: view.context.getString(R.string.voice_command_failed))
            }
        }
    }

    private fun showHeard(results: Bundle?) {
        // Only the top hypothesis is shown. A null bundle, an empty list or a missing dialog
        // leaves the text as it was.
        val heard = results?.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION)?.firstOrNull() ?: return
        val view = dialog ?: return
        VoiceCommandView.setTwoToneText((view.binding as VoiceDialogBinding).voiceRecognizerTv, heard, "")
    }

    override fun onPartialResults(partialResults: Bundle?) = showHeard(partialResults)

    override fun onResults(results: Bundle?) {
        showHeard(results)
        // The text is written before the result step is queued; when queryForQueue gives no scope,
        // that step is skipped.
        controller.queryForQueue()?.launch(Dispatchers.Main, block = RecognitionResultSuspend(controller, null))
    }

    override fun onError(error: Int) {
        val view = dialog ?: return
        // The platform error code is appended in parentheses. Before dismiss has set a dialog,
        // errors are ignored.
        controller.onRecognitionError(Exception(view.context.getString(R.string.voice_recognizer_error) + " ($error)"))
    }

    override fun onReadyForSpeech(params: Bundle?) {}

    override fun onBeginningOfSpeech() {}

    override fun onRmsChanged(rmsdB: Float) {}

    override fun onBufferReceived(buffer: ByteArray?) {}

    override fun onEndOfSpeech() {}

    override fun onEvent(eventType: Int, params: Bundle?) {}

    companion object {
        private var latest: RecognizingState? = null

        /** The voice session made last, if any. */
        @JvmStatic
        fun current(): RecognizingState? = latest
    }
}
