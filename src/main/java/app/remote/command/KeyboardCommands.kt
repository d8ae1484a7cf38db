package app.remote.command

/** Typed text for the TV's text field. */
data class VoiceCommandSendText(val text: String) : VoiceCommand()

/** A delete in the keyboard dialog; [text] is what is left. */
data class VoiceCommandDeleteText(val text: String) : VoiceCommand()

/** An editor (IME) action of the keyboard dialog, by its EditorInfo code. */
data class VoiceCommandKeyCode(val code: Int) : VoiceCommand()
