package app.remote.ui3

/** What the voice dialog's buttons ask of its controller (the voice MultiPurposeWorker). */
interface VoiceDialogListener {
    /** The mic: start listening. */
    fun onMicClicked(view: VoiceCommandView)

    /** The cancel button: stop listening, or close the dialog when it is not listening. */
    fun onCancelClicked(view: VoiceCommandView)

    /** A tap on the wave or the loader while listening: stop listening and use what was heard. */
    fun onStateClicked(view: VoiceCommandView?)
}
