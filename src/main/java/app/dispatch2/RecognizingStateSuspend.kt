/*
 * Coroutine body that acts only when the worker's secondary callback is a RecognizingState, and
 * switches the voice dialog to its listening look. It animates the cancel button with a new label
 * and writes the listening string into the recognizer text, which RecognitionResultSuspend later
 * compares against. It then animates the mic button, restarts the sine wave from the current
 * uptime and attaches a CancelAction through AppConfig.animateThen on the wave.
 */
package app.dispatch2

import android.os.SystemClock
import androidx.core.view.ViewCompat
import app.dialog.callback.DialogCallback
import app.dialog.state.RecognizingState
import app.remote.ui3.VoiceCommandView
import databinding.VoiceDialogBinding
import app.tasks.MultiPurposeWorker
import config.AppConfig
import kotlinx.coroutines.CoroutineScope

class RecognizingStateSuspend(val controller: MultiPurposeWorker, val view: VoiceCommandView) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // A null secondary, or any callback that is not a RecognizingState, ends the coroutine
        // without touching the view.
        val dialog = controller.secondary as DialogCallback? ?: return
        if (dialog is RecognizingState) {
            val listeningText = view.context.getString(2131886827)
            val cancelAction = CancelAction(controller, view, 0)
            val binding = view.binding as VoiceDialogBinding
            val btn = binding.cancelBtn
            AppConfig.animate(btn, 0L, VoiceCommandView.cancelLabelRunnable(view, 2131886157), 0, 5)
            val recText = binding.voiceRecognizerTv
            VoiceCommandView.setTwoToneText(recText, listeningText, "")
            val micBtn = binding.micBtn
            AppConfig.animate(micBtn, 0L, null, 0, 7)
            val wave = binding.sineView
            // Restart the sine wave animation from now.
            wave.startTime = SystemClock.uptimeMillis()
            val frame = wave.animationRunnable
            // Removing the pending frame first keeps a single copy of the frame runnable queued
            // when this state is entered again.
            wave.removeCallbacks(frame)
            ViewCompat.postOnAnimation(wave, frame)
            AppConfig.animateThen(13, 0L, wave, Runnable(cancelAction))
            return
        }
    }
}
