package app.dialog.callback

import app.remote.ui3.VoiceCommandView

/**
 * A voice dialog session that the voice controller (MultiPurposeWorker) drives; the controller
 * keeps it in its secondary field.
 */
interface DialogCallback {
    /** The dialog's listening animation has ended: the session starts listening into [view]. */
    fun dismiss(view: VoiceCommandView)

    /** Listening ends: stopped by the user, or (with [recordingUi]) given up with its dialog. */
    fun onClose(recordingUi: Boolean)

    /** A result or an error has come: the session lets go of what it listened with. */
    fun finish()

    /** The dialog has shown [text], what was heard: it is run as a command. */
    fun onConfirm(text: String, view: VoiceCommandView)
}
