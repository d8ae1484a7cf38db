/*
 * Connects voice-command dialog events to the host worker. show gets launch resources from the
 * current remote view model, then processes the dialog text and starts the voice session on an IO
 * coroutine. stop and dismiss abort the input channel and drop the worker thread, and a manual
 * stop can send a follow-up command.
 */
package app.dialog.presenter

import androidx.constraintlayout.widget.ConstraintLayout
import app.apps.launch.LaunchResources
import app.core.Dispatcher
import app.dialog.DialogCallback
import app.remote.ui3.VoiceCommandView
import app.remote5.RemoteViewModel
import app.tasks.MultiPurposeWorker
import com.bravovik.remoteforandroidtv.App
import com.bravovik.remoteforandroidtv.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/** A common class that manages dialog presentations */
class DialogPresenter(
    val host: MultiPurposeWorker?
) : DialogCallback {

    val executor = VoiceInputChannel(0)
    val buffer = Dispatcher<String>(8)
    /**
     * stop interrupts this thread and then sets it to null, so a repeated stop does nothing to it.
     */
    var worker: Thread? = null

    var running = false

    companion object {
        @JvmStatic
        fun findResources(): LaunchResources? {
            // Each safe cast gives null instead of throwing, so show sees a remote that is not a
            // RemoteViewModel, or a handler that is not LaunchResources, as missing resources.
            val vm = App.currentRemote as? RemoteViewModel
            return vm?.createInputHandler() as? LaunchResources
        }
    }

    override fun stop(manual: Boolean) {
        executor.abort()
        running = false
        worker?.interrupt()
        worker = null
        // Only a manual stop runs the follow-up, and dismiss always passes true; with a null host
        // nothing is launched or sent.
        if (manual)
            host?.lifecycleScope?.launch(Dispatchers.IO) {
                val afterVoiceCommand = host.afterVoiceCommand
                if (afterVoiceCommand is VoiceCommandAfter.SendFeedAsCommand) {
                    host.sendButtonAsCommand(afterVoiceCommand.feed)
                }
            }
    }

    override fun show(dialog: VoiceCommandView) {
        val res = findResources()
        // Without resources, the error goes to the host and no coroutine starts.
        if (res == null) {
            host?.reportError(Exception("Error: Missing resources!"))
            return
        }
        host?.lifecycleScope?.launch(Dispatchers.IO) {
            // The flag is set before the text is processed, and the session UI and wake lock come
            // only after the action list is built.
            res.showingCommandDiag = true
            val reg = res.commandRegistration
            val processed = reg.processTextCommand(dialog.getText())
            reg.getActionsStringList(processed, dialog.getText(), voiceCommandActionCallback = res, voiceCommandActionParser = res)
            host.remotePlayback.startVoiceCommandSessionUi()
            host.acquireWakeLockAndReset()
        }
    }

    override fun showError(text: String, dialog: VoiceCommandView) {
        // The text argument is not shown; the message is always the dialog context's string
        // resource.
        host?.showPhase(dialog.context.getString(R.string.voice_command_failed))
    }

    override fun attachTo(
        parentView: ConstraintLayout,
        dialog: VoiceCommandView
    ) = Unit

    override fun dismiss() {
        stop(true)
    }
}
