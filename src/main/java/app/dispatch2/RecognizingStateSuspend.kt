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
        // Without a secondary dialog callback, no animation is run.
        val dialog = controller.secondary as DialogCallback? ?: return
        if (dialog is RecognizingState) {
            val settingsVM = view.context.getString(2131886827)
            val cancelBtn = CancelAction(controller, view, 0)
            val binding = view.binding as VoiceDialogBinding
            val btn = binding.cancelBtn
            AppConfig.animate(btn, 0L, VoiceCommandView.cancelLabelRunnable(view, 2131886157), 0, 5)
            val rec = view.binding as VoiceDialogBinding
            val recText = rec.voiceRecognizerTv
            VoiceCommandView.setTwoToneText(recText, settingsVM, "")
            val tbl = view.binding as VoiceDialogBinding
            val micBtn = tbl.micBtn
            AppConfig.animate(micBtn, 0L, null, 0, 7)
            val stat = view.binding as VoiceDialogBinding
            val wave = stat.sineView
            // Restart the sine wave animation from now.
            wave.startTime = SystemClock.uptimeMillis()
            val frame = wave.animationRunnable
            // Removing the pending frame first keeps a single animation loop after repeated calls.
            wave.removeCallbacks(frame)
            ViewCompat.postOnAnimation(wave, frame)
            val fail = view.binding as VoiceDialogBinding
            val errorImage = fail.sineView
            // The cancel action with kind 0 runs once this sine view animation ends.
            AppConfig.animateThen(13, 0L, errorImage, Runnable(cancelBtn))
            return
        }
    }
}
