/*
 * Coroutine body run when recognition ends. It first finishes the current dialog callback and then
 * takes one of three paths. On an error it shows the error text. If the recognizer text still
 * holds the listening string, it shows that string. Otherwise it marks the worker LOADING and
 * hands the heard text to a DispatchRunnable.
 */
package app.dispatch2

import app.dialog.callback.DialogCallback
import app.voicestate.RecognitionState
import databinding.VoiceDialogBinding
import app.tasks.MultiPurposeWorker
import kotlinx.coroutines.CoroutineScope

class RecognitionResultSuspend(val controller: MultiPurposeWorker, val error: Exception?) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val callback = controller.secondary as DialogCallback?
        if (callback != null) {
            callback.finish()
        }
        if (error != null) {
            // A null localized message falls back to a fixed text, so showPhase always receives a
            // string.
            val msgStr = error.localizedMessage ?: "Error: Unknown error"
            controller.showPhase(msgStr)
            return
        }
        val view = controller.findDialog() ?: return
        val binding = view.binding as VoiceDialogBinding
        val heard = binding.voiceRecognizerTv.text.toString()
        val context = view.context
        val defMsg = context.getString(2131886827)
        // RecognizingStateSuspend puts this same resource string into the recognizer text, so
        // equality means no recognized speech replaced it and nothing is dispatched.
        if (heard == defMsg) {
            controller.showPhase(defMsg)
            return
        }
        controller.primary = RecognitionState.LOADING
        view.setLoadingPhase(DispatchRunnable(controller, heard, view, 0))
    }
}
