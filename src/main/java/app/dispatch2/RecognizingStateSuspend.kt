package app.dispatch2

import android.os.SystemClock
import androidx.core.view.ViewCompat
import app.callbacks.DelayedAction
import app.dialog.callback.DialogCallback
import app.dialog.presenter.DialogPresenter
import app.dialog.state.RecognizingState
import app.remote.ui3.VoiceCommandView
import app.settings.SettingsBinding
import app.tasks.MultiPurposeWorker
import app.util.AppConfig
import kotlinx.coroutines.CoroutineScope

class RecognizingStateSuspend(val controller: MultiPurposeWorker, val view: VoiceCommandView) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // Without a secondary dialog callback, no animation is run.
        val dialog = controller.secondary as DialogCallback? ?: return
        if (dialog is RecognizingState) {
            val settingsVM = view.context.getString(2131886827)
            val cancelBtn = CancelAction(controller, view, 0)
            val binding = view.binding as SettingsBinding
            val btn = binding.cancelBtn
            AppConfig.animate(btn, 0L, androidx.core.content.res.a_2(view, 2131886157, 4), 0, 5)
            val rec = view.binding as SettingsBinding
            val recText = rec.voiceRecognizerTv
            VoiceCommandView.access(recText, settingsVM, "")
            val tbl = view.binding as SettingsBinding
            val micBtn = tbl.micBtn
            AppConfig.animate(micBtn, 0L, null, 0, 7)
            val stat = view.binding as SettingsBinding
            val wave = stat.sineView
            // Restart the sine wave animation from now.
            wave.startTime = SystemClock.uptimeMillis()
            val frame = wave.animationRunnable
            // Removing the pending frame first keeps a single animation loop after repeated calls.
            wave.removeCallbacks(frame)
            ViewCompat.postOnAnimation(wave, frame)
            val fail = view.binding as SettingsBinding
            val errorImage = fail.sineView
            // The cancel action with kind 0 runs once this sine view animation ends.
            AppConfig.animateThen(13, 0L, errorImage, DelayedAction(cancelBtn, 2))
            return
        }
        if (dialog is DialogPresenter) {
            view.context.getString(2131886827)
            val cancelBtn = CancelAction(controller, view, 1)
            val binding = view.binding as SettingsBinding
            val btn = binding.micBtn
            AppConfig.animate(btn, 0L, null, 0, 7)
            // In the presenter state, the cancel action with kind 1 is handed to the loading phase
            // instead.
            view.setLoadingPhase(DelayedAction(cancelBtn, 3))
        }
    }
}
