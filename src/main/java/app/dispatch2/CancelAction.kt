/*
 * A zero-argument callback that dismisses, for the given view, whatever DialogCallback the worker
 * holds in secondary when it runs. RecognizingStateSuspend wraps it in a Runnable for
 * AppConfig.animateThen.
 */
package app.dispatch2

import app.dialog.callback.DialogCallback
import app.remote.ui3.VoiceCommandView
import app.tasks.MultiPurposeWorker
import kotlin.jvm.internal.Lambda

class CancelAction constructor(val controller: MultiPurposeWorker, val view: VoiceCommandView, val kind: Int) : Lambda<Unit>(0), Function0<Unit> {

    override fun invoke() {
        when (kind) {
            0 -> {
                // Secondary is read at run time, so any callback stored after this action was
                // built is the one dismissed, and a null slot dismisses nothing.
                val callback = controller.secondary as DialogCallback?
                if (callback != null) {
                    callback.dismiss(view)
                }
                return
            }
            else -> {
                val callback = controller.secondary as DialogCallback?
                if (callback != null) {
                    callback.dismiss(view)
                }
                return
            }
        }
    }
}
